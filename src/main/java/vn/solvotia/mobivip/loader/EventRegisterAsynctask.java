package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

import vn.solvotia.mobivip.module.IOnRequestComplete;
import vn.solvotia.mobivip.ui.CircularProgressDialog;

/**
 * Posts an event registration (the form fields as given) and hands the server's reply, error
 * code and description included, to the callback.
 */
public class EventRegisterAsynctask extends AsyncTask<Void, Void, String> {
	Context context;
	List<NameValuePair> params;
	IOnRequestComplete requestComplete;
	CircularProgressDialog cirDialog;

	public EventRegisterAsynctask(Context context, List<NameValuePair> params, IOnRequestComplete requestComplete) {
		this.context = context;
		this.params = params;
		this.requestComplete = requestComplete;
	}

	@Override
	protected void onPreExecute() {
		cirDialog = new CircularProgressDialog(context, null);
		cirDialog.show();
	}

	@Override
	protected String doInBackground(Void... voids) {
		Request request = new Request();
		request.postData("http://api.shop.example/product/service/register-event/", params);
		// postData gives null for a reply with an error code; the reply itself is handed on.
		return request.forceGetResponse() == null ? "" : request.forceGetResponse();
	}

	@Override
	protected void onPostExecute(String result) {
		requestComplete.onRequestComplete(result);
		if (cirDialog.isShowing()) {
			cirDialog.dismiss();
		}
	}
}
