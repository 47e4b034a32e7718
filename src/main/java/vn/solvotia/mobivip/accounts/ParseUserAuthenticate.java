/*
 * Implements UserAuthenticate by trading a token for a user profile over HTTP. getUserInfo sends a
 * GET with the token as the code query parameter and device identity headers. It parses the JSON
 * reply into a User, stores the token on it and registers it with LoginManager as the logged-in
 * user. Network and JSON failures both become ErrorDescription with code -1, and the HTTP client
 * is shut down after every call. Sign-out makes no request.
 */
package vn.solvotia.mobivip.accounts;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.UserAuthenticate;
import vn.solvotia.account.util.ErrorDescription;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.util.GlobalApplication;

public class ParseUserAuthenticate implements UserAuthenticate {
    private String TAG ="ParseUserAuthenticate";
    public ParseUserAuthenticate(){
        Log.d(TAG, "ParseUserAuthenticate");
    }

    @Override
    public User getUserInfo(String token) throws ErrorDescription {
        Log.d(TAG, "getUserInfo");
        // A new client is created on each call and released in the finally block, so no connection
        // state carries over between calls.
        HttpClient httpClient = new DefaultHttpClient();
        String url = "http://api.shop-gateway.example/user/index/userinfo";
        String paramString = String.format("%s=%s", "code", token);
        url += "?" + paramString;

        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("X-AMB-DEVICEID", GlobalApplication.getInstance().getEmeiInfo());
        httpGet.addHeader("X-AMB-DEVICEMODEL", GlobalApplication.getInstance().getDeviceName("model"));
        httpGet.addHeader("X-AMB-ANDROIDID", LoginManager.getManager().getAndroidId());
        httpGet.addHeader("X-AMB-DEVICEMANUFACTURE", GlobalApplication.getInstance().getDeviceName("manufacture"));
        HttpParams params = new BasicHttpParams();
        params.setParameter("code", token);
        httpGet.setParams(params);

        try {
            HttpResponse response = httpClient.execute(httpGet);
            String responseString = EntityUtils.toString(response.getEntity());
            Log.d(TAG, "responseString:"+responseString);
            // The body is parsed before the status check, so an empty or non-JSON body raises
            // JSONException and ends as ErrorDescription(-1, message) whatever the status was.
            JSONObject responeObj = new JSONObject(responseString);
            // Check status code
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK && !responseString.isEmpty()) {
                // A non-200 status with a body turns the server's JSON error object into the
                // thrown ErrorDescription.
                throw new ErrorDescription(responeObj);
            }
            else{
                JSONObject obj = new JSONObject(responseString);
                // A missing or non-object user key throws JSONException here, which the catch
                // below maps to code -1.
                User loggerUser = new User(obj.getJSONObject("user"));
                // The profile JSON carries no token, so the request token is stored on the user
                // for later reads through getAccessToken.
                loggerUser.setAccessToken(token);
                LoginManager.getManager().setLoggedInUser(loggerUser);
                return loggerUser;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorDescription(-1,e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorDescription(-1,e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public Boolean userSignOut() throws ErrorDescription {
        // No server call is made and success is always reported.
        return true;
    }
}
