/*
 * Collects a full name, an email and a password, then posts them to the sign-up URL on a
 * background thread. On success the activity finishes with RESULT_OK and an Intent holding the
 * account name, account type, token and password under AccountManager's key names. On failure it
 * shows the error in a dialog and stays open so the user can retry.
 */
package vn.solvotia.account.activity;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import vn.solvotia.account.ParseComServerAuthenticate;
import vn.solvotia.account.R;
import vn.solvotia.account.ui.NotifyDialog;
import vn.solvotia.account.util.Const;
import vn.solvotia.account.util.LoginManager;

/**
 * Creates an account at Const.SIGNUP_URL and returns it to LoginActivity, whose finishLogin
 * stores it.
 */
public class SignupActivity extends AuthenticationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * The field texts and the account type are read here on the main thread, because
	 * doInBackground must not touch views.
	 */
	public void submit() {
		final String fullName = ((TextView) findViewById(R.id.signup_full_name)).getText().toString();
		final String userName = ((TextView) findViewById(R.id.signup_account_name)).getText().toString();
		final String userPass = ((TextView) findViewById(R.id.signup_account_password)).getText().toString();
		final String accountType = LoginManager.getManager().mAccountType;
		// Hides the keyboard before the progress dialog appears.
		forceHideSoftKeyboard();
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected void onPreExecute() {
				mDialog.show();
			}

			@Override
			protected Intent doInBackground(Void... params) {
				// Every failure, whether a network error, an ErrorDescription or a missing "code",
				// is caught and stored as "account.error". onPostExecute relies on that extra
				// alone to choose between the error dialog and finishing.
				Intent res = new Intent();
				try {
					List<NameValuePair> form = new ArrayList<NameValuePair>();
					form.add(new BasicNameValuePair("act", "mobile"));
					form.add(new BasicNameValuePair("full_name", fullName));
					// The account-name field is sent as the email, and the same text becomes the
					// account name in the result.
					form.add(new BasicNameValuePair("email", userName));
					form.add(new BasicNameValuePair("password", userPass));
					// App key and scope are sent only when options were given to this sign-up.
					if (mOptions != null) {
						form.add(new BasicNameValuePair("key", mAppKey));
						form.add(new BasicNameValuePair("scope", mAppScope));
					}
					// Throws ErrorDescription when the reply's error_code is above 0, which lands
					// in the catch below.
					JSONObject object = ParseComServerAuthenticate.post(Const.SIGNUP_URL, form);
					res.putExtra(AccountManager.KEY_ACCOUNT_NAME, userName);
					res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
					res.putExtra(AccountManager.KEY_AUTHTOKEN, object.getString("code"));
					res.putExtra("account.pass", userPass);
				} catch (Exception e) {
					// A null message still marks the failure, because hasExtra checks only for the
					// key.
					res.putExtra("account.error", e.getMessage());
				}
				return res;
			}

			@Override
			protected void onPostExecute(Intent intent) {
				// Dismissed first, so the progress dialog never stays behind either outcome.
				mDialog.dismiss();
				if (intent.hasExtra("account.error")) {
					new NotifyDialog(SignupActivity.this)
							.setDialogMessage(intent.getStringExtra("account.error"))
							.setPositiveClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}.execute();
	}
}
