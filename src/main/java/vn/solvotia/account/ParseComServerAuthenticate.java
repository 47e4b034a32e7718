/*
 * Signs users in with a URL-encoded form POST and exposes the same post helper to other screens,
 * such as SignupActivity. userSignIn builds the form from the credentials and the optional app
 * options. post then adds device headers, sends the form, parses the JSON reply and turns a
 * positive error code into a thrown ErrorDescription. The "code" field of a successful reply
 * becomes the token.
 */
package vn.solvotia.account;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import vn.solvotia.account.util.Const;
import vn.solvotia.account.util.ErrorDescription;
import vn.solvotia.account.util.LoginManager;

/**
 * Signs in against Const.SIGNIN_URL; the reply's "code" is the auth token.
 */
public class ParseComServerAuthenticate implements ServerAuthenticate {
	private static final String TAG = "ParseComServerAuthenticate";

	@Override
	public String userSignIn(String user, String pass, String authType, Bundle options) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act", "mobile"));
		params.add(new BasicNameValuePair("username", user));
		params.add(new BasicNameValuePair("password", pass));
		// Without options only act, username and password are sent. With options all three extra
		// fields are added, and a key missing from the bundle gives that field a null value.
		if (options != null) {
			params.add(new BasicNameValuePair("key", options.getString(LoginManager.KEY_APPKEY)));
			params.add(new BasicNameValuePair("scope", options.getString(LoginManager.KEY_APP_SCOPE)));
			params.add(new BasicNameValuePair("extra", options.getString(LoginManager.KEY_APP_EXTRA_PARAM)));
		}
		JSONObject object = post(Const.SIGNIN_URL, params);
		// getString throws JSONException when "code" is absent, so such a reply fails the sign-in
		// instead of returning null.
		return object.getString("code");
	}

	/**
	 * Posts the form with the device headers; a reply with error_code > 0 is thrown as its
	 * ErrorDescription.
	 */
	public static JSONObject post(String url, List<NameValuePair> params) throws Exception {
		// A new client is made for every call, and the finally block shuts its connection manager
		// down on success, on failure and when ErrorDescription is thrown.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			LoginManager manager = LoginManager.getManager();
			httpPost.addHeader("X-AMB-DEVICEID", manager.getEmeiInfo());
			httpPost.addHeader("X-AMB-ANDROIDID", manager.getAndroidId());
			httpPost.addHeader("X-AMB-DEVICEMODEL", manager.getDeviceName("model"));
			httpPost.addHeader("X-AMB-DEVICEMANUFACTURE", manager.getDeviceName("manufacture"));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			// The HTTP status is only logged; success is judged from the JSON body alone.
			String responseString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "post " + url + ": " + response.getStatusLine().getStatusCode());
			// A body that is not a JSON object throws JSONException here.
			JSONObject object = new JSONObject(responseString);
			// optInt yields 0 when the field is missing or not numeric, so such replies count as
			// success. For example, error_code 3 throws and error_code 0 returns the object.
			if (object.optInt(Const.ERROR_CODE) > 0) {
				throw new ErrorDescription(object);
			}
			return object;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
