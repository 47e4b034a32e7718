/*
 * Sends a form POST to a fixed URL off the main thread, then calls the subclass hook onPostSuccess
 * back on the main thread when the Request recorded no error description.
 */
package vn.solvotia.mobivip.loader;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class ReferrerAsyncTask extends AsyncTask<List<NameValuePair>, Void, Request> {

    String urlPost;
    Request request;


    /**
     * Constructor, initializes some member variables.
     */
    public ReferrerAsyncTask(String urlPost) {
        this.urlPost = urlPost;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Request doInBackground(List<NameValuePair>... params) {
        request =new Request();
        // Only the first parameter list is posted; any further lists passed to execute are
        // ignored.
        request.postData(urlPost, params[0]);
        return request;
    }


    @Override
    protected void onPostExecute(Request result) {
        super.onPostExecute(result);

            // onPostSuccess fires only when getError is null.
            if (result.getError()==null){
                onPostSuccess();
            }

    }

    public abstract void onPostSuccess();
}
