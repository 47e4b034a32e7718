/*
 * Receives links and dispatches each to the matching screen, then closes itself straight away in
 * onCreate. For a VIEW intent, URIs with the "mobivip" scheme are matched on their host by exact
 * equality, and all other URIs on their path by substring. Merchant-detail and event routes also
 * need a non-empty "id" query parameter. The detail, event, news and profile targets get an
 * open-from-link extra set to 100, and detail and event also get the start_from_dialog flag. Any
 * non-VIEW intent simply opens MainActivity.
 */
package vn.solvotia.mobivip.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.accounts.User;

public class JoinActivity extends Activity {
	String currentSlug;
	String slugKeyword;
	String TAG = "JoinActivity";
	/**
	 * These slugs are compared with the URI host for the custom scheme, or searched for in the
	 * path otherwise.
	 */
	final String SLUG_MOBIVIP = "mobivip";
	final String SLUG_EVENT = "su-kien";
	final String SLUG_DETAIL = "giam-gia";
	final String SLUG_HOT_NEWS = "tin-moi";
	/**
	 * Copied from the incoming intent and forwarded to the merchant and event detail screens.
	 */
	boolean startFromDialog;

	final String SLUG_USER_INFO = "thong-tin-tai-khoan";

	private void handleIntent() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		String action = intent.getAction();

		startFromDialog = intent.getBooleanExtra("start_from_dialog", false);
		Log.d(TAG, "action: " + action);
		Log.d(TAG, "startFromDialog: " + startFromDialog);
		if (Intent.ACTION_VIEW.equals(action)) {
			String strHost = uri.getHost();
			String strPath = uri.getPath();
			String strScheme = uri.getScheme();
			String strId = uri.getQueryParameter("id");

			Log.d(TAG, "Uri: " + uri);
			Log.d(TAG, "Scheme: " + strScheme);
			Log.d(TAG, "Host: " + strHost);
			Log.d(TAG, "Path: " + strPath);
			Log.d(TAG, "id: " + strId);
			Log.d(TAG, "---------------------------------");
			// Handle base on request type.
			if (strScheme.equals("mobivip")) {
				filterByScheme(strHost, strId);
			} else {
				filterByPath(strPath, strId);
			}
		} else {
			Intent intent_Start = new Intent(this, MainActivity.class);
			startActivity(intent_Start);
		}

	}

	private void filterByPath(String strPath, String id) {
		// Checks run in this order and the first match wins, so a path containing both "mobivip"
		// and "giam-gia" opens the main screen. If nothing matches, no screen is started.
		if (strPath.contains(SLUG_MOBIVIP)) {
			startMainMobiVIP();
		} else if (strPath.contains(SLUG_DETAIL) && id != null && !id.equals(null) && !id.equals("")) {
			startMerchantDetailById(id);
		} else if (strPath.contains(SLUG_EVENT) && id != null && !id.equals(null) && !id.equals("")) {
			startEventDetailById(id);
		} else if (strPath.contains(SLUG_HOT_NEWS)) {
			startHotNews();
		} else if (strPath.contains(SLUG_USER_INFO)) {
			startUserProfile();
		}
	}

	private void filterByScheme(String host, String id) {

		// Unlike the path filter, this needs the whole host to equal a slug.
		if (host.equals(SLUG_MOBIVIP)) {
			startMainMobiVIP();
		} else if (host.equals(SLUG_DETAIL) && id != null && !id.equals(null) && !id.equals("")) {
			startMerchantDetailById(id);
		} else if (host.equals(SLUG_EVENT) && id != null && !id.equals(null) && !id.equals("")) {
			startEventDetailById(id);
		} else if (host.equals(SLUG_HOT_NEWS)) {
			startHotNews();
		} else if (host.equals(SLUG_USER_INFO)) {
			startUserProfile();
		}
	}

	private void startMerchantDetailById(String id) {
		Log.d(TAG, "startMerchantDetailById");
		// The outer catch also takes a NumberFormatException from parseInt, so a non-numeric id
		// starts nothing.
		try {

			Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
			intent.putExtra("Pro_ID", Integer.parseInt(id));
			intent.putExtra("noti_open_detail", 100);
			intent.putExtra("start_from_dialog", startFromDialog);

			// Launched through a PendingIntent with request code 0. FLAG_UPDATE_CURRENT makes the
			// extras replace those of any matching pending intent; the empty fill-in intent adds
			// nothing.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			try {
				pendingIntent.send(getApplicationContext(), 0, new Intent());
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void startMerchantDetailBySlug(String slugKeyword) {
		if (slugKeyword == null || slugKeyword.equals("")) {
			return;
		}
	}

	private void startEventDetailById(String id) {
		Intent intent = new Intent(getApplicationContext(), EventDetailsActivity.class);
		try {
			intent.putExtra("Event_Id", Integer.parseInt(id));
		} catch (NumberFormatException e) {
			Log.d(TAG, "invalid event id: " + id);
			// A non-numeric id is logged and no screen is opened.
			return;
		}
		intent.putExtra("noti_open_event", 100);
		intent.putExtra("start_from_dialog", startFromDialog);
		startActivity(intent);
	}

	private void startEventDetailBySlug(String slugKeyword) {
		if (slugKeyword == null || slugKeyword.equals("")) {
			return;
		}

		Intent intent = new Intent(getApplicationContext(), EventDetailsActivity.class);
		intent.putExtra("Event_Slug", slugKeyword);
		intent.putExtra("noti_open_event", 100);
		startActivity(intent);
	}

	private void startHotNews() {
		Intent intent = new Intent(getApplicationContext(), HotNewsActivity.class);
		intent.putExtra("noti_open_hotnews", 100);
		startActivity(intent);
	}

	private void startMainMobiVIP() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
	}

	private void startUserProfile() {

		// The profile needs a logged-in user; without one the main screen opens instead.
		LoginManager manager = LoginManager.getManager();
		User user = null;
		user = (User) manager.getLoggedInUser();
		if (user != null) {
			Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
			intent.putExtra("User", user);
			intent.putExtra("noti_open_profile", 100);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleIntent();
		// Finishing right after dispatch means this activity never stays on the back stack; the
		// screens it started keep running.
		finish();
	}

}
