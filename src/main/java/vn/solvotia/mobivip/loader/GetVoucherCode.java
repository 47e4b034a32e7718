package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.module.IOnRequestComplete;
import vn.solvotia.mobivip.ui.CircularProgressDialog;

/**
 * Asks the server for a voucher code of a merchant (resource type 1) or an event (type 2) for the
 * signed-in user, and hands the reply to the callback.
 */
public class GetVoucherCode extends AsyncTask<Void, Void, String> {
	Context context;
	int resId;
	int resType;
	IOnRequestComplete requestComplete;
	CircularProgressDialog cirDialog;

	public GetVoucherCode(Context context, Restaurant restaurant, IOnRequestComplete requestComplete) {
		this(context, restaurant.getId(), 1, requestComplete);
	}

	public GetVoucherCode(Context context, EventItem event, IOnRequestComplete requestComplete) {
		this(context, event.getId(), 2, requestComplete);
	}

	private GetVoucherCode(Context context, int resId, int resType, IOnRequestComplete requestComplete) {
		this.context = context;
		this.resId = resId;
		this.resType = resType;
		this.requestComplete = requestComplete;
	}

	@Override
	protected void onPreExecute() {
		cirDialog = new CircularProgressDialog(context, null);
		cirDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("resource_id", resId + ""));
		nameValuePairs.add(new BasicNameValuePair("resource_type", resType + ""));
		Request request = new Request();
		request.postData("http://api.shop.example/product/service/get-voucher-code/", nameValuePairs);
		// The reply is handed on even when it carries an error code; no reply gives "".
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
