/*
 * Base account-authenticator screen that reads its options from the launching intent, shows
 * progress and notice dialogs, and saves a finished login in the system AccountManager. Subclasses
 * collect credentials or a social-provider token. A social token goes through GetAMBTokenTask,
 * which posts it to the account server on a background thread and, on success, builds a result
 * intent for finishLogin. finishLogin either updates an existing account or adds a new one,
 * records the token type, sets the authenticator result and closes the screen. The option fields
 * filled in onCreate, above all mAuthTokenType, must be set before finishLogin runs.
 */
package vn.solvotia.account.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.R;
import vn.solvotia.account.ui.CircularProgressDialog;
import vn.solvotia.account.ui.NotifyDialog;
import vn.solvotia.account.util.Const;
import vn.solvotia.account.util.ErrorDescription;
import vn.solvotia.account.util.LoginManager;

public class AuthenticationActivity extends AccountAuthenticatorActivity {

	/**
	 * mandatory ABM account information
	 */
	protected final String TAG = AuthenticationActivity.class.getSimpleName();
	protected AccountManager mAccountManager;
	protected String mAppKey;
	protected String mAppScope;
	protected String mAuthTokenType;
	/**
	 * Options bundle passed under the "key.bundle" extra. When it is missing, the app key, scope
	 * and token type stay null and the three display flags keep their defaults.
	 */
	protected Bundle mOptions;
	protected CircularProgressDialog mDialog;
	protected NotifyDialog alertDialog;
	/**
	 * Display flags read from mOptions in onCreate. By default the register link and third-party
	 * login are shown and the screen does not jump to registration.
	 */
	protected Boolean showRegister = true;
	protected Boolean showThirdpartyLogin = true;
	protected Boolean gotoRegister = false;
	CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One reusable notice dialog whose OK button only dismisses it. Later code only changes
		// its message before showing it.
		alertDialog = new NotifyDialog(this)
				.setPositiveClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Setup progress dialog
		mDialog = new CircularProgressDialog(this);
		mDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		// Touching outside does not close the progress dialog, so it stays up while a request
		// runs.
		mDialog.setCanceledOnTouchOutside(false);
		mAccountManager = AccountManager.get(this);
		final Intent intent = getIntent();
		// Extract some useful information about the account from the intent
		if (intent != null) {
			mOptions = intent.getBundleExtra("key.bundle");
			Log.d(TAG,"mOptions:"+mOptions);
			if(mOptions!=null){
				mAppKey = mOptions.getString("app.key");
				mAppScope = mOptions.getString("app.key.scope");
				mAuthTokenType = mOptions.getString("app.key.authtokentype");
				// show hide register button
				showRegister = mOptions.getBoolean("key.show.register",true);
				showThirdpartyLogin = mOptions.getBoolean("key.show.thirdparty", true);
				gotoRegister = mOptions.getBoolean("key.goto.register",false);
				
			}
		}
		// init facebook	
		FacebookSdk.sdkInitialize(getApplicationContext());
		// The Facebook SDK is initialized on the application context before the callback manager
		// is created.
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Hides the soft keyboard only when a view has focus. Any exception is swallowed, so a missing
	 * input service never stops the caller.
	 */
	public void forceHideSoftKeyboard() {
		try {
			InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null && input != null)
				input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "AuthenticationActivity" + ":" + requestCode + "::" + resultCode + "::" + data);
		if (resultCode == RESULT_OK) {
			// A successful result for any of these four request codes means the child screen
			// already finished the work, so this screen closes too. Other codes and non-OK results
			// leave it open.
			if (requestCode==Const.REQ_LOGIN || requestCode==Const.REQ_SIGNUP || requestCode==Const.REQ_FB || requestCode==Const.REQ_GP ) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null intent cancels. Otherwise the password extra is read and then removed. A non-empty
	 * auth token updates an existing account (token, plus password and social data when present)
	 * or adds a new one. An empty token or any exception gives CANCELED. The screen finishes on
	 * every path.
	 */
	protected void finishLogin(Intent intent) {
		Log.d(TAG, "> finishLogin");
			if(intent==null){
				setResult(RESULT_CANCELED,intent);
				finish();
				return;
			}
			String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			String accountPassword = intent.getStringExtra("account.pass");
			// The extra is removed before the intent is returned through setResult and
			// setAccountAuthenticatorResult, so the password is not in the returned extras.
			intent.removeExtra("account.pass");
			Log.d(TAG,"> accountName:"+accountName);
			try {
				// An empty name or type makes the Account constructor throw, which lands in the
				// catch below and cancels.
				final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
				Log.d(TAG, "> finishLogin > account:" + account);
				String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
				String authtokenType = mAuthTokenType;
				String type_social = intent.getStringExtra("app.key.social.type");
				String token_social = intent.getStringExtra("app.key.social.token");
				// save account in account manager
				if(!TextUtils.isEmpty(authtoken)){
					// update password
					if(LoginManager.getManager().checkAccountExists(accountName)){
						Log.d(TAG,"> finishLogin > setPassword");
						mAccountManager.setAuthToken(account, authtokenType, authtoken);
						if(!TextUtils.isEmpty(accountPassword))
							mAccountManager.setPassword(account,accountPassword);
						// Social data is stored only when both type and token are non-empty. One
						// without the other is ignored.
						if(!TextUtils.isEmpty(type_social) && !TextUtils.isEmpty(token_social)){
							mAccountManager.setUserData(account, "app.key.social.type", type_social);
							mAccountManager.setUserData(account, "app.key.social.token", token_social);
						}
						setAccountAuthenticatorResult(intent.getExtras());
						setResult(RESULT_OK, intent);
					}
					// create new account
					else{
						Log.d(TAG, "> finishLogin > addAccountExplicitly");
						Bundle saveData = null;
						if(!TextUtils.isEmpty(type_social) && !TextUtils.isEmpty(token_social)){
							saveData = new Bundle();
							saveData.putString("app.key.social.type", type_social);
							saveData.putString("app.key.social.token", token_social);
						}
						// When addAccountExplicitly returns false, the result is CANCELED, but the
						// token-type list below is still written for this account.
						boolean rs = mAccountManager.addAccountExplicitly(account, accountPassword, saveData);
						if (rs) {
							mAccountManager.setAuthToken(account, authtokenType, authtoken);
							setAccountAuthenticatorResult(intent.getExtras());
							setResult(RESULT_OK, intent);
						} else {
							setAccountAuthenticatorResult(intent.getExtras());
							setResult(RESULT_CANCELED, intent);
						}
					}
					// save auth token type list to the account user data
					String auth_type = mAccountManager.getUserData(account,"app.key.account.list.authtype");					
					// The user data holds a comma-terminated list of every token type stored for
					// the account. If it is absent or empty, the list starts fresh with the
					// current type.
					if (auth_type != null && !TextUtils.isEmpty(auth_type)){
						// Prepending a comma makes the check match whole entries. With
						// "read,write," and type "write", ",read,write," contains ",write,", so
						// nothing is added. With type "admin" the list becomes
						// "read,write,admin,".
						if (!("," + auth_type).contains("," + authtokenType + ",")) {
							auth_type += authtokenType + ",";
						}
					} else {
						auth_type = authtokenType + ",";
					}
					mAccountManager.setUserData(account, "app.key.account.list.authtype", auth_type);
				}
				else {
					setAccountAuthenticatorResult(intent.getExtras());
					setResult(RESULT_CANCELED, intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG,"> e:"+e.getMessage());
				setAccountAuthenticatorResult(intent.getExtras());
				setResult(RESULT_CANCELED, intent);
			}
			finish();
	}


	/**
	 * Exchanges a social-provider token for an account-server code. The constructor itself shows
	 * progress, or for an empty token shows the failure notice and cancels, so the task must be
	 * built on the UI thread. doInBackground posts the token, type and app options as a UTF-8
	 * form. onPostExecute hides progress, then shows the server error or passes email, code and
	 * social data to finishLogin.
	 */
	protected class GetAMBTokenTask extends AsyncTask<Void, Void, JSONObject> {
		String authtoken = null;
		@SuppressWarnings("unused")
		// @used in constructor
		Context mContext;
		String mToken = "";
		String mType = "";
		Bundle mOptions;

		public GetAMBTokenTask(Context context, String token, String type, Bundle options) {
			mOptions = options;
			mToken = token;
			mType=type;
			mContext = context;
			Log.d(TAG, "GetAMBTokenTask has token: " + !TextUtils.isEmpty(mToken));
			// This replaces the activity's shared mDialog, so onPause and onDestroy later dismiss
			// this task's dialog.
			mDialog = new CircularProgressDialog(mContext);
			mDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			mDialog.setCanceledOnTouchOutside(false);
			// check if can't connect to facebook than show alert and mDialog
			// will dissapear in onPostExecute
			try {
				if(TextUtils.isEmpty(mToken)){
					alertDialog.setDialogMessage(getString(R.string.text_login_fail)).show();
					cancel(true);
				} else if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Check for valid tokens
			String responseString="";
			try {
				// Here mOptions is the task's own bundle from the constructor, which hides the
				// activity field of the same name.
				String appkey = mOptions.getString("app.key");
				String appscope = mOptions.getString("app.key.scope");
				String extraParam = mOptions.getString("app.extra.param");
				Log.d(TAG,"appkey: "+appkey);
				Log.d(TAG, "appscope: "+appscope);
				Log.d(TAG, "extraParam: "+extraParam);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				String url = "https://accounts.vendor.example/user/oauth/social-login/";
				HttpPost httpPost = new HttpPost(url);
		        // add header
				httpPost.addHeader("X-AMB-DEVICEID", LoginManager.getManager().getEmeiInfo());
				httpPost.addHeader("X-AMB-ANDROIDID", LoginManager.getManager().getAndroidId());
				httpPost.addHeader("X-AMB-DEVICEMODEL", LoginManager.getManager().getDeviceName("model"));
				httpPost.addHeader("X-AMB-DEVICEMANUFACTURE", LoginManager.getManager().getDeviceName("manufacture"));
				Log.d(TAG,"GetAMBTokenTask doInBackground:"+url);
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("act","mobile"));
		        nameValuePairs.add(new BasicNameValuePair("type",mType));
		        nameValuePairs.add(new BasicNameValuePair("access_token",mToken));
		        nameValuePairs.add(new BasicNameValuePair("key",appkey));
		        nameValuePairs.add(new BasicNameValuePair("scope",appscope));
		        nameValuePairs.add(new BasicNameValuePair("extra",extraParam)); // add extra token here
		        // The form carries six fields: the fixed act value, provider type, access token,
		        // app key, scope and extra parameter.
		        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		        HttpResponse response = httpClient.execute(httpPost);
		        // Handle the result from the log in
		        responseString = EntityUtils.toString(response.getEntity());
		        httpClient.getConnectionManager().shutdown();
		        Log.d(TAG, "GetAMBTokenTask response :"+responseString);
				
				// The body is parsed before the status is checked, so a non-JSON body throws into
				// the catch and the task returns null.
				JSONObject object = new JSONObject(responseString);
				// On HTTP 200 the object is returned in both branches, and onPostExecute tells
				// success from error by error_code. Every other status ends in null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// error_code = 0 : success
					if (object.getInt("error_code") > 0) {
						if(!responseString.isEmpty()){
							return object;
						}
					} else {
						return object;
					}
				} else {
					if(!responseString.isEmpty()){
						return null;
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "GetAMBTokenTask response :"+responseString);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final JSONObject responeObj) {
			super.onPostExecute(responeObj);
			Log.d(TAG, "GetAMBTokenTask onPostExecute");
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (responeObj != null) {
				try {
					// A positive error_code shows the server's description. Zero or below counts
					// as success and needs "email" and "code"; if either is missing, a
					// JSONException shows the generic failure.
					if (responeObj.getInt("error_code") > 0) {
						// show request error
						ErrorDescription err = new ErrorDescription(responeObj);
						if (err != null) {
							alertDialog.setDialogMessage(err.getDescription()).show();
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, responeObj.getString("email"));
						// The account type comes from LoginManager, not from the server response.
						intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, LoginManager.getManager().mAccountType);
						intent.putExtra(AccountManager.KEY_AUTHTOKEN,responeObj.getString("code"));
						intent.putExtra("app.key.social.type", mType);
						intent.putExtra("app.key.social.token", mToken);
						Log.d(TAG, "GetAMBTokenTask onPostExecute email: "
								+ responeObj.getString("email"));
						finishLogin(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					alertDialog.setDialogMessage(getString(R.string.text_login_fail)).show();
				}
			} else {
				// A null result covers network errors, unparsable bodies and non-200 statuses. All
				// of them get the same generic message.
				alertDialog.setDialogMessage(getString(R.string.text_login_fail));
				alertDialog.show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Progress is hidden whenever the screen leaves the foreground. onDestroy below cancels it
		// if it is still showing before the activity is torn down.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop, so each visible period is
		// reported once.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
