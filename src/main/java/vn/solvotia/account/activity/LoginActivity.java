/*
 * Login screen built on AuthenticationActivity. It lays out the username and password form, hides
 * the signup link and third-party area according to the option flags, and may open signup at once.
 * Submitting runs the server sign-in on a background thread, then hands the result intent to
 * finishLogin or shows the error in a dialog. Signup and third-party login run as child activities
 * that get the same options bundle, and a successful signup result also goes to finishLogin.
 */
package vn.solvotia.account.activity;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.solvotia.account.R;
import vn.solvotia.account.ui.NotifyDialog;
import vn.solvotia.account.util.Const;
import vn.solvotia.account.util.LoginManager;

public class LoginActivity extends AuthenticationActivity {

	TextView txtSignup;
	LinearLayout thirdPartyArea;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after super.onCreate, which has already read the flags used below.
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
        txtSignup = (TextView) findViewById(R.id.tv_signup);
        txtSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_Register(v);
			}
		});
        // show hide register button
        if(!showRegister){
        	txtSignup.setVisibility(View.GONE);
        }
        // show hide thirdparty login
        thirdPartyArea = (LinearLayout) findViewById(R.id.thirdparty_area);
        if(!showThirdpartyLogin){
        	thirdPartyArea.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_login_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thirdpartyLogin(Const.THIRDPARTY_FACEBOOK_LOGIN);
			}
		});
        findViewById(R.id.btn_login_google).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thirdpartyLogin(Const.THIRDPARTY_GOOGLE_LOGIN);
			}
		});
        // When gotoRegister is set, signup opens straight away with the link view as the click
        // source.
        if(gotoRegister){
        	onClick_Register(txtSignup);
        }
    }
    
    // sign up
    public void onClick_Register(View v){
        Intent signupIntent = new Intent(getBaseContext(), SignupActivity.class);
        // The same options bundle is forwarded, so the child screen sees the same app key, scope
        // and token type.
        signupIntent.putExtra("key.bundle", mOptions);
        startActivityForResult(signupIntent, Const.REQ_SIGNUP);
    }
    
    // thirdparty login
    private void thirdpartyLogin(String url){
        Intent thirdparty_login = new Intent(getBaseContext(), ThirdPartyLoginActivity.class);
        // The provider constant is passed under EXTRA_PROVIDER so the child screen knows which
        // provider to use.
        thirdparty_login.putExtra(Const.EXTRA_PROVIDER, url);
        thirdparty_login.putExtra("key.bundle", mOptions);
        startActivityForResult(thirdparty_login, Const.REG_THIRDPARTY);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// from sign up
		if (requestCode==Const.REQ_SIGNUP && resultCode==RESULT_OK) {
			finishLogin(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * The form fields and account type are read on the UI thread before the task starts, because
	 * views must not be touched from doInBackground.
	 */
	public void submit() {
        final String userName = ((TextView) findViewById(R.id.login_account_name)).getText().toString();
        final String userPass = ((TextView) findViewById(R.id.login_account_password)).getText().toString();
        final String accountType = LoginManager.getManager().mAccountType;
        forceHideSoftKeyboard();
        new AsyncTask<String, Void, Intent>()
        {
			@Override
			protected Intent doInBackground(String... params) {
				Log.d(TAG, "> Started authenticating");
				
                String authtoken = null;
                Bundle data = new Bundle();
                try {
                    // An exception from sign-in stores its message under "account.error", which
                    // sends onPostExecute to the error dialog. A null token without an exception
                    // still goes to finishLogin, which cancels on an empty token.
                    authtoken = LoginManager.getManager().getServerAuthenticate().userSignIn(userName, userPass, mAuthTokenType, mOptions) ;
                    Log.d(TAG, "> authtoken received:"+(authtoken != null));
                    data.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
                    data.putString("app.key.authtokentype", mAuthTokenType);
                    data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                    data.putString(AccountManager.KEY_AUTHTOKEN, authtoken);
                    // The password goes into the result so finishLogin can store it. finishLogin
                    // removes it from the intent before returning the result.
                    data.putString("account.pass",userPass);
                    data.putBundle("key.bundle", mOptions);
                } catch (Exception e) {
                    Log.d(TAG, "> authtoken:"+e.getMessage());
                    data.putString("account.error", e.getMessage());
                }
                final Intent res = new Intent();
                res.putExtras(data);
				return res;
			}

			@Override
			protected void onPostExecute(Intent intent) {
				// This closes the shared progress dialog opened in onPreExecute, on both the error
				// and the success path.
				mDialog.dismiss();
				if(intent.hasExtra("account.error")){
					NotifyDialog alertDialog = new NotifyDialog(LoginActivity.this)
	                .setDialogMessage(intent.getStringExtra("account.error"))
	                .setPositiveClickListener(new DialogInterface.OnClickListener() { 
	                	@Override 
	                	public void onClick(DialogInterface dialog, int which) { 
	                		dialog.dismiss(); 
	                	} 
	                } ); 
	                alertDialog.show();
				} else
					finishLogin(intent);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mDialog.show();
			}
        }.execute();
    }
}
