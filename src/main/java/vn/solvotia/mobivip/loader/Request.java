/*
 * Wraps blocking HTTP calls made with Apache HttpClient: a GET run inside the constructor, a form
 * POST and a multipart file POST. Each attaches the logged-in user's session token as a header
 * when a user is logged in. Each call stores the raw body and HTTP status code on the instance
 * and, when the JSON reply carries an error, an ErrorDescription built from it. Callers then read
 * the outcome through getStatus, getResponse, forceGetResponse and getError, because the network
 * calls catch and print failures during the exchange instead of rethrowing them.
 */
package vn.solvotia.mobivip.loader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.accounts.User;

public class Request {
    public final String TAG = "Request";
    public final static int STATUS_OK = 0;
    public final static int STATUS_SERVER_ERROR = 1;
    public final static int STATUS_CLIENT_ERROR = 2;

    public final static int STATUS_PARAM_ERROR = 3;
    public final static int STATUS_NETWORK_UNAVAILABLE = 4;
    public final static int STATUS_SERVICE_UNAVAILABLE = 5;
    public final static int STATUS_UNKNOWN_ERROR = 6;
    public final static int STATUS_NOT_MODIFIED = 7;

    public final static String HEADER_AMB_ANDROIDID = "X-AMB-ANDROIDID";
    public final static String HEADER_AMB_APPID = "X-AMB-APP_ID";
    public final static String HEADER_AMB_APPKEY = "X-AMB-APP_KEY";
    public final static String HEADER_AMB_DEVICEID = "X-AMB-DEVICEID";
    public final static String HEADER_AMB_DEVICEMANUFACTURE = "X-AMB-DEVICEMANUFACTURE";
    public final static String HEADER_AMB_DEVICEMODEL = "X-AMB-DEVICEMODEL";
    public final static String HEADER_AMB_SID = "X-AMB-SID";

    private String response;
    /**
     * Stays 0 when no reply was received, which getStatus reports as STATUS_NETWORK_UNAVAILABLE.
     */
    private int statusCode;            // Status code
    protected final static int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
    protected final static int HTTP_REQUEST_DELAY_MS = 5 * 1000;
    /**
     * Null unless a server JSON reply described an error; it is set by the constructor, postData
     * and postFiles.
     */
    private ErrorDescription errDes = null;

    /**
     * Used by callers that only need postData or postFiles; statusCode starts at 0 and response at
     * null.
     */
    public Request() {

    }

    /**
     * Performs the GET immediately, so constructing the object blocks until the reply arrives or
     * the call fails.
     */
    public Request(String strUrl) {
        Log.d(TAG, "request url:" + strUrl);
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(strUrl);

            // The session header is added only for a logged-in user; anonymous requests go out
            // without it.
            User u = (User) LoginManager.getManager().getLoggedInUser();
            if (u != null)
                request.addHeader(HEADER_AMB_SID, LoginManager.getManager().getLoggedInUser().getSessionToken());


            HttpResponse respone;
            try {
                respone = client.execute(request);
                this.response = EntityUtils.toString(respone.getEntity(), HTTP.UTF_8);
                Log.d(TAG, this.response);
                // The status code is stored before the body is parsed as JSON, so a non-JSON reply
                // still leaves response and statusCode set, with errDes null.
                statusCode = respone.getStatusLine().getStatusCode();

                JSONObject responeObj = new JSONObject(this.response);

                // For a non-200 reply the body is read as an error object; an empty body skips
                // this step and errDes stays null.
                if (statusCode != HttpStatus.SC_OK) {
                    if (!this.response.isEmpty())
                        errDes = this.new ErrorDescription(responeObj);
                } else {

                    // A 200 reply still counts as an error when error_code is above zero; getInt
                    // throws if the key is missing, which the catch below absorbs, leaving errDes
                    // null.
                    if (responeObj.getInt("error_code") > 0) {
                        errDes = this.new ErrorDescription(responeObj);
                        // errDes is assigned before the throw, so the enclosing catch only prints
                        // it and getError still returns it.
                        throw errDes;
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole file as UTF-8 text through convertStreamToString; a missing file throws from
     * the FileInputStream constructor.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public static String convertStreamToString(InputStream is) {
        /*
         * Reads the stream line by line into a string and closes it.
         * Returns null if UTF-8 is not supported.
         */
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, gets a trailing newline, so a stream holding
                    // "a\r\nb" comes back as "a\nb\n"; an empty stream yields "".
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                // A read failure keeps the lines read so far and still returns them.
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return null;

    }

    public int getStatus() {
        Log.d(TAG, "this.statusCode:" + this.statusCode);
        try {
            // Maps the raw HTTP code to the STATUS_ constants: 200 to STATUS_OK, 0 (no reply) to
            // STATUS_NETWORK_UNAVAILABLE, 505 to STATUS_SERVER_ERROR, and every other code, e.g.
            // 404 or 500, to STATUS_SERVICE_UNAVAILABLE.
            switch (this.statusCode) {
                case HttpStatus.SC_OK:
                    return STATUS_OK;

                case 0:
                    return STATUS_NETWORK_UNAVAILABLE;
                case 505:
                    return STATUS_SERVER_ERROR;
                default:
                    return STATUS_SERVICE_UNAVAILABLE;
            }
        } catch (Exception e) {

            return STATUS_UNKNOWN_ERROR;
        }
    }

    /**
     * A non-static inner class, so instances are created with this.new; each carries the server's
     * error text as the exception message plus a numeric code.
     */
    public class ErrorDescription extends Exception {

        private static final long serialVersionUID = 4488420496860504650L;

        public ErrorDescription(int code, String desc) {
            super(desc);
            errorCode = code;
        }

        public String getDescription() {
            return super.getMessage();
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * error_description must be present or getString throws JSONException; error_code is
         * optional and stays 0 when absent or null.
         */
        public ErrorDescription(JSONObject err) throws JSONException {
            super(err.getString("error_description"));
            if (!err.isNull("error_code"))
                errorCode = err.getInt("error_code");
        }

        int errorCode;
    }

    public ErrorDescription getError() {
        return errDes;
    }

    public String getResponse() {
        // Returns the body of a 200 reply only; any other status, including no reply, gives "".
        if (this.statusCode == HttpStatus.SC_OK)
            return response;
        return "";
    }

    /**
     * Returns the body whatever the status, or null when nothing was received.
     */
    public String forceGetResponse() {
        return response;
    }

    /**
     * Sends the pairs as a UTF-8 form-encoded POST and returns the body, or null when the exchange
     * or JSON parsing fails; response and statusCode keep whatever was stored before the failure.
     */
    public String postData(String strUrl, List<NameValuePair> nameValuePairs) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(strUrl);

        User u = (User) LoginManager.getManager().getLoggedInUser();
        if (u != null)
            httppost.addHeader(HEADER_AMB_SID, LoginManager.getManager().getLoggedInUser().getSessionToken());

        // Logs every form field before sending.
        for (NameValuePair string : nameValuePairs) {
            Log.d(TAG, string.toString());
        }
        try {

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse httpResponse = httpclient.execute(httppost);

            this.response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            Log.d(TAG, "response: " + this.response);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.d(TAG, "statusCode: " + statusCode);
            JSONObject responeObj = new JSONObject(this.response);

            if (statusCode != HttpStatus.SC_OK) {
                if (!this.response.isEmpty())
                    errDes = this.new ErrorDescription(responeObj);
            } else {

                // Unlike the GET constructor, this records an error_code above zero without
                // throwing, so the body is still returned; a missing error_code makes getInt
                // throw, and the method then returns null.
                if (responeObj.getInt("error_code") > 0) {
                    errDes = this.new ErrorDescription(responeObj);
                }
            }
            return this.response;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads the text fields and each listed file as one multipart POST and returns the body, or
     * null on failure.
     */
    public String postFiles(String strUrl, String app_key, int comment_id, double resource_id, double resource_type, ArrayList<String> files, String resource_name, String user_id) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(strUrl);

        User u = (User) LoginManager.getManager().getLoggedInUser();
        if (u != null)
            httppost.addHeader(HEADER_AMB_SID, LoginManager.getManager().getLoggedInUser().getSessionToken());

        try {

            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("key", new StringBody(app_key));
            // Numbers are sent through string concatenation, so a double resource_id of 12 goes
            // out as "12.0".
            multipartEntity.addPart("comment_id", new StringBody(comment_id + ""));
            multipartEntity.addPart("resource_id", new StringBody(resource_id + ""));
            multipartEntity.addPart("resource_type", new StringBody(resource_type + ""));
            // resource_name is URL-encoded before being placed in its part, and a null name is
            // sent as the encoded text "null".
            multipartEntity.addPart("resource_name", new StringBody(URLEncoder.encode(resource_name + "", "UTF-8")));
            multipartEntity.addPart("user_id", new StringBody(user_id + ""));
            // Files become parts named image0, image1 and so on in list order; an empty list sends
            // only the text fields.
            for (int index = 0; index < files.size(); index++) {
                File sourceFile = new File(files.get(index));
                multipartEntity.addPart("image" + index, new FileBody(sourceFile));
            }


            httppost.setEntity(multipartEntity);
            // Execute HTTP Post Request
            HttpResponse httpResponse = httpclient.execute(httppost);

            this.response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            JSONObject responeObj = new JSONObject(this.response);

            // a reply other than 200 is raised as an error and yields null
            if (statusCode != HttpStatus.SC_OK) {
                // The throw skips the errDes assignment below, so this call does not set an error
                // description for a non-200 upload.
                throw this.new ErrorDescription(responeObj);
            }
            // optInt treats a missing or non-numeric error_code as 0, so such a 200 reply counts
            // as success.
            if (responeObj.optInt("error_code") > 0)
                errDes = this.new ErrorDescription(responeObj);
            return this.response;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
