/*
 * Sends location data to a save-location service on a background thread and reports the outcome
 * through two abstract callbacks. The reply is parsed as an ErrorDescription: error code 0 means
 * success, any other code means failure with its description.
 */
package vn.solvotia.mobivip.loader;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.ErrorDescription;

public abstract class LocationAsyncTask extends AsyncTask<List<NameValuePair>, Void, String> {
    Request request;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(List<NameValuePair>... params) {
        request = new Request();
        // Only the first parameter list is posted. Any further arguments to execute are ignored.
        return request.postData("http://service.vendor.example/service/location/save-location", params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null reply reports failure with a null description. A reply that is not valid JSON is
        // only printed, and neither callback runs.
        if (result != null) {
            try {

                ErrorDescription errorDes = new ErrorDescription(new JSONObject(result));

                if (errorDes.getErrorCode() == 0) {
                    onPostLocationSuccess();
                } else {
                    onPostLocationFaild(errorDes.getDescription());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            onPostLocationFaild(null);
        }
    }

    public abstract void onPostLocationFaild(String description);

    public abstract void onPostLocationSuccess();
}
