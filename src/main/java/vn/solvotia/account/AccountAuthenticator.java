/*
 * Lets Android's AccountManager add accounts and hand out tokens for the account type this
 * authenticator serves. addAccount, and getAuthToken when no token is stored, both return the same
 * sign-in Intent built by loginIntent. That Intent carries the caller's options and the response
 * object, so LoginActivity can report its outcome back to the original request. Otherwise
 * getAuthToken answers at once with the token AccountManager already holds; nothing in this class
 * contacts a server.
 */
package vn.solvotia.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import vn.solvotia.account.activity.LoginActivity;
import vn.solvotia.account.util.LoginManager;

/**
 * The authenticator of LoginManager's account type: adding an account opens LoginActivity with the
 * caller's options; a token is the one LoginActivity stored.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
	private static final String TAG = "AccountAuthenticator";
	/**
	 * Used both to build the sign-in Intent and to reach AccountManager in getAuthToken.
	 */
	private final Context mContext;

	public AccountAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Returns a Bundle whose only entry is the Intent under KEY_INTENT, which tells AccountManager
	 * that the user must act before a result exists. Putting the response object into the Intent
	 * is what lets the activity deliver that result later.
	 */
	private Bundle loginIntent(AccountAuthenticatorResponse response, Bundle options) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra(LoginManager.KEY_BUNDLE, options);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Log.d(TAG, "addAccount:" + accountType + "::" + authTokenType);
		return loginIntent(response, options);
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		// peekAuthToken only reads the token already cached for this account and type, so an empty
		// cache sends the user through sign-in again.
		String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
		Log.d(TAG, "getAuthToken:" + authTokenType + "::" + !TextUtils.isEmpty(authToken));
		// A null token and an empty string are treated alike here.
		if (TextUtils.isEmpty(authToken)) {
			return loginIntent(response, options);
		}
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// The label shown for a token type is the type string itself.
		return authTokenType;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle result = new Bundle();
		// Every query gets false, so this account never matches a required-feature filter.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
