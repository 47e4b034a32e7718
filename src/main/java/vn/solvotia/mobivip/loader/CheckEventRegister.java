/*
 * Posts an event id to a fixed check-event-register endpoint in the background while a progress
 * dialog shows, and parses the reply into a Response. onPreExecute shows the dialog on the UI
 * thread and doInBackground sends the id as form field pro_id. onPostExecute only dismisses the
 * dialog, so the Response goes nowhere else here.
 */
package vn.solvotia.mobivip.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.model.Response;

public class CheckEventRegister extends AsyncTask<Integer, Void, Response> {

	ProgressDialog dialog;
	Context context;
	
	public CheckEventRegister(Context _context)
	{
		 this.context = _context;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.show();
	}
	@Override
	protected Response doInBackground(Integer... params) {
		// execute must get at least one Integer; only the first is used.
		int eventId = params[0];
		Request request = new Request();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pro_id", eventId + ""));
		 String res_str = request.postData("http://api.shop.example/product/service/check-event-register/event_id/", nameValuePairs);
		 Response rs_tmp;
		try {
			JSONObject res_obj = new JSONObject(res_str);
			rs_tmp = Response.getResponse(res_obj);
		} catch (JSONException e) {
			// An unparsable reply gives a null result.
			rs_tmp = null;
			e.printStackTrace();
		}
		return rs_tmp;
	}
	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		if(dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
