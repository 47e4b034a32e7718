/*
 * Fetches fresh prebook data, optionally behind a progress dialog. On the main thread it parses
 * the reply's "prebook" object, stores it in the MetaInfo singleton and then runs the caller's
 * DoAfterGetPrebook.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Prebook;
import vn.solvotia.mobivip.ui.CircularProgressDialog;

public class PrebookInfoLoader extends AsyncTask<Void, Void, String> {
    Request request;
    private Context context;
    DoAfterGetPrebook task;
    private CircularProgressDialog mProcessDialog;
    boolean showLoading = false;

    public PrebookInfoLoader(Context context, boolean showLoading, DoAfterGetPrebook task) {

        this.task = task;
        this.context = context;
        this.showLoading = showLoading;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showLoading) {
            mProcessDialog = new CircularProgressDialog(context, null);
            mProcessDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {

        // The reget-prebook endpoint takes no parameters, and its response text goes to
        // onPostExecute.
        request = new Request("http://api.shop.example/product/service/reget-prebook/ver/1.2");
        return request.getResponse();
    }

    @Override
    protected void onPostExecute(String result) {
        // If the reply is not valid JSON or has no "prebook" object, the exception is only
        // printed: MetaInfo keeps its previous value and the callback does not run.
        try {
            final JSONObject object = new JSONObject(result);
            Prebook prebook = new Prebook(object.getJSONObject("prebook"));
            if (prebook != null) {
                MetaInfo.getMetaInfo().setPrebook(prebook);
                task.run();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is closed whether parsing succeeded or failed, but only when one was shown.
        if (showLoading) {
            mProcessDialog.dismiss();
        }
        super.onPostExecute(result);
    }

    /**
     * Runs after the new Prebook has been stored, so code inside it can read it from MetaInfo.
     */
    public interface DoAfterGetPrebook {
        public void run();
    }

}
