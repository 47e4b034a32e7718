package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the help lines shown by HelpDialog. The result is never null: empty when the request or
 * its parsing fails, so the callers try again on the next tap.
 */
public class HelpAsyncTask extends AsyncTask<Void, Void, ArrayList<String>> {
	Context context;

	public HelpAsyncTask(Context context) {
		this.context = context;
	}

	/**
	 * Loads the help in the background into the empty helpContent, then taps the view again to open
	 * it, if the view is still shown. An empty result leaves helpContent empty.
	 */
	public static void loadThenTap(Context context, final ArrayList<String> helpContent, final View view) {
		new HelpAsyncTask(context) {
			@Override
			protected void onPostExecute(ArrayList<String> result) {
				if (helpContent.isEmpty() && result.size() > 0 && view.isShown()) {
					helpContent.addAll(result);
					view.performClick();
				}
			}
		}.execute();
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		ArrayList<String> helpContent = new ArrayList<String>();
		Request request = new Request("http://api.shop.example/product/service/get-help");
		try {
			JSONArray helpArray = new JSONObject(request.getResponse()).getJSONArray("help");
			for (int i = 0; i < helpArray.length(); i++) {
				helpContent.add(helpArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return helpContent;
	}
}
