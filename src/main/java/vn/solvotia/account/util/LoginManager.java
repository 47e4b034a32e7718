/*
 * Keeps one process-wide LoginManager that tracks login state for a single account type. It
 * combines the Android AccountManager, a SharedPreferences entry that names the active account for
 * each auth-token type, and an injected UserAuthenticate that turns a token into a User. The login
 * paths (getAccountInfo, justlogin, signup, the login dialog and showAccountPicker) all end in
 * getAuthToken with mGetAuthTokenCallback. On a non-empty token that callback starts
 * GetUserInfoTask, which stores the User and the active account and then fires the success or
 * failure fan-out. A receiver for account-change broadcasts compares the current accounts with the
 * orginAccount snapshot to spot an added or removed account. It reads shared state through
 * getManager, so it relies on the instance that init creates. The callbacks are held in single
 * fields, so the latest caller replaces any earlier one.
 */
package vn.solvotia.account.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import vn.solvotia.account.ParseComServerAuthenticate;
import vn.solvotia.account.R;
import vn.solvotia.account.ServerAuthenticate;
import vn.solvotia.account.User;
import vn.solvotia.account.UserAuthenticate;
import vn.solvotia.account.ui.NotifyDialog;
import vn.solvotia.account.ui.NotifyDialog.DialogButtonPosition;
import vn.solvotia.account.ui.NotifyDialog.DialogType;

public class LoginManager {
	public final static String AUTHTOKEN_TYPE_USER = "vn.solvotia.users";
	public static final String KEY_APPKEY = "app.key";
	public static final String KEY_ACCOUNT_TYPE = "app.key.accounttype";
	public static final String KEY_ACCOUNT_LABEL = "app.key.accountlabel";
	public static final String KEY_APP_SCOPE = "app.key.scope";
	/**
	 * The value stored under this key in mOptions is the auth-token type passed to every
	 * getAuthToken and addAccount call. It is also the SharedPreferences key under which the
	 * active account name is saved.
	 */
	public static final String KEY_AUTHTOKEN_TYPE = "app.key.authtokentype";
	/**
	 * This user-data key on an account holds a comma-separated list of auth-token types, and
	 * logoutAccount reads it to decide whether the account is removed or only logged out.
	 */
	public static final String KEY_ACCOUNT_LIST_AUTHTYPE = "app.key.account.list.authtype";
	public static final String KEY_APP_EXTRA_PARAM = "app.extra.param";
	public static final String KEY_SHOW_THIRDPARTY = "key.show.thirdparty";
	public final static String KEY_SHOW_REGISTER = "key.show.register";
	/**
	 * signup sets this flag in a cloned options Bundle, so it reaches addAccount and getAuthToken
	 * while mOptions stays unchanged.
	 */
	public final static String KEY_GOTO_REGISTER = "key.goto.register";
	public static final String KEY_BUNDLE = "key.bundle";
	public static final String KEY_ACCOUNT_SOCIAL_TYPE = "app.key.social.type";
	public static final String KEY_ACCOUNT_SOCIAL_TOKEN = "app.key.social.token";
	public static final String ACCOUNT_NAME = "account.name";
	public static final String ACCOUNT_PASS = "account.pass";
	public static final String ACCOUNT_ERROR = "account.error";
	protected static String TAG = "LoginManager";
	/**
	 * This preferences file holds one entry per auth-token type whose value is the active account
	 * name. An empty or missing value means no account is active.
	 */
	private static String ACCOUNT_SHAREPREFERENCE = "allmobile_account_pref";

	/**
	 * Set once by init and returned by getManager; it stays null until init runs.
	 */
	private static LoginManager sLoginManager;
	private AccountManager mAccountManager;
	private ServerAuthenticate mServerAuthenticate;
	private UserAuthenticate mUserAuthenticate;
	/**
	 * Becomes true after initData's first getAccountInfo finishes with either outcome, so a
	 * listener registered later is notified at once.
	 */
	private volatile boolean mIsAccountInited;
	private HashSet<AccountListener> mAccountLsteners;
	private Context mContext;
	private Bundle mOptions;
	private volatile AccountInitListener mAccountInitListener;
	private LoginCallback mLoginCallback;
	private LogoutCallback mLogoutCallback;

	/**
	 * These codes reach LoginCallback.onLoginFailed, and GetUserInfoTask may pass an
	 * ErrorDescription's own code instead.
	 */
	public static int ERROR_USER_LOGIN_FAIL = 1;
	public static int ERROR_USER_EXPIRED = 2;

	public static int ERROR_USER_NO_EXITS = 3;
	public static int ERROR_USER_TOKEN_FAIL = 4;
	public static int ERROR_USER_AUTH_TOKEN_TYPE_FAIL = 5;
	public static int ERROR_USER_NO_PERMISSION = 6;
	public static int ERROR_USER_NETWORK_EXCEPTION = -1;

	/**
	 * init overwrites this default with its accountType argument, and every account query filters
	 * by it.
	 */
	public String mAccountType = "vn.solvotia";
	Dialog mPickAccountDialog;
	/**
	 * Holds the account that the receiver found new during a login process; each broadcast resets
	 * it to null first.
	 */
	private Account addedAccount;
	private NotifyDialog loginDialog;
	private User mUser = null;
	/**
	 * A snapshot of the accounts of mAccountType taken at init and refreshed by the receiver. Its
	 * length is the baseline for telling an added account from a removed one.
	 */
	private Account[] orginAccount = new Account[] {};

	private BroadcastReceiver mAccountChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addedAccount = null;
			Log.d(TAG, "mAccountChangedReceiver:BroadcastReceiver:" + intent
					+ "packagename:" + mContext.getPackageName() + ""
					+ "::::" + getManager().isLoginProcess());
			Account[] accounts = mAccountManager
					.getAccountsByType(mAccountType);
			Log.d(TAG, "mAccountChangedReceiver:" + mContext.getPackageName()
					+ "" + ":::" + accounts.length + ":::"
					+ getManager().orginAccount.length);

			// Detect login or logout by comparing the account counts.
			if (accounts.length > 0) {
				// Only the count is compared: with a snapshot of 2, a count of 3 takes the login
				// branch and a count of 1 takes the logout branch. Equal counts, such as one
				// account swapped for another, change nothing, not even the snapshot.
				if (accounts.length > getManager().orginAccount.length) {
					// A new account counts as a login only when no active account is saved and
					// justlogin or signup has set the login flag; otherwise only the snapshot is
					// refreshed.
					if (getActivedAccount() == null
							&& getManager().isLoginProcess()) {
						Log.d(TAG, "mAccountChangedReceiver:onLogin");
						// Clearing the flag first means a later broadcast in the same flow only
						// refreshes the snapshot instead of starting a second token fetch.
						getManager().setLoginProcess(false);
						List<Account> newAccounts = new LinkedList<Account>(
								Arrays.asList(accounts));
						List<Account> oldAccounts = new LinkedList<Account>(
								Arrays.asList(orginAccount));
						Log.d(TAG, "newAccounts:" + newAccounts.size());
						Log.d(TAG, "oldAccounts:" + oldAccounts.size());
						// The difference keeps the accounts missing from the old snapshot, using
						// Account equality on name and type; old [a, b] and new [a, b, c] leave
						// [c], and the first one is used.
						newAccounts.removeAll(oldAccounts);
						addedAccount = newAccounts.get(0);
						getManager().orginAccount = accounts;
						try {
							String mAuthType = mOptions
									.getString(KEY_AUTHTOKEN_TYPE);
							// With notifyAuthFailure false the result, including a login intent,
							// goes to mGetAuthTokenCallback; with a null handler that callback
							// runs on the main thread.
							mAccountManager.getAuthToken(addedAccount,
									mAuthType, mOptions, false,
									mGetAuthTokenCallback, null);
						} catch (Exception e) {
							onAccountLoginFailed(ERROR_USER_NETWORK_EXCEPTION);
						}
					} else {
						getManager().orginAccount = accounts;
					}
				} else if (accounts.length < getManager().orginAccount.length) {
					Log.d(TAG, "mAccountChangedReceiver:onLogout:"
							+ accounts.length);
					getManager().orginAccount = accounts;
					onAccountLogout();
				}
			} else {
				// Zero accounts always count as a logout, even when the snapshot was already
				// empty.
				Log.d(TAG,
						"mAccountChangedReceiver:onLogout accounts length ==0");
				getManager().orginAccount = accounts;
				onAccountLogout();
			}
		}

	};

	/**
	 * Registers the account-change receiver on the given context straight away; it stays
	 * registered until finalize unregisters it.
	 */
	public LoginManager(Context context, Bundle options) {
		this.mContext = context;
		this.mAccountManager = AccountManager.get(mContext);
		mAccountLsteners = new HashSet<AccountListener>();
		this.mOptions = options;

		// This runs before init assigns the account type; init reads the baseline again with it.
		orginAccount = mAccountManager.getAccountsByType(mAccountType);
		// The server authenticator is only created here and handed out through
		// getServerAuthenticate.
		mServerAuthenticate = new ParseComServerAuthenticate();

		registerRegisterReceiver(mAccountChangedReceiver);

	}

	public AccountManager getmAccountManager() {
		return mAccountManager;
	}

	/**
	 * justlogin and signup set this to true, and the receiver clears it when it accepts a newly
	 * added account as the login.
	 */
	private Boolean isLoginProcess = false;

	public Boolean isLoginProcess() {
		return isLoginProcess;
	}

	public void setLoginProcess(Boolean isLoginProcess) {
		this.isLoginProcess = isLoginProcess;
	}

	public BroadcastReceiver getRegisterReceiver() {
		return mAccountChangedReceiver;
	}

	/**
	 * Any receiver can be passed, whatever the parameter name; it is registered for the
	 * framework's LOGIN_ACCOUNTS_CHANGED broadcast.
	 */
	public void registerRegisterReceiver(BroadcastReceiver fragment) {
		Log.d(TAG, "registerRegisterReceiver");
		mContext.registerReceiver(fragment, new IntentFilter(
				"android.accounts.LOGIN_ACCOUNTS_CHANGED"));
	}

	/**
	 * Context.unregisterReceiver throws IllegalArgumentException if the receiver is not
	 * registered.
	 */
	public void unregisterRegisterReceiver(BroadcastReceiver fragment) {
		mContext.unregisterReceiver(fragment);

	}

	private UserAuthenticate getUserAuthenticate() {
		return mUserAuthenticate;
	}

	public ServerAuthenticate getServerAuthenticate() {
		return mServerAuthenticate;
	}

	/**
	 * Login state means a cached User, not a stored account. GetUserInfoTask sets it and the
	 * logout paths clear it.
	 */
	public boolean hasLogin() {
		return mUser != null;
	}

	public User getLoggedInUser() {
		return mUser;
	}

	public void setLoggedInUser(User user) {
		mUser = user;
	}

	/**
	 * The static form lets initData's anonymous callbacks set the flag on a given instance.
	 */
	public static void setIsAccountInited(LoginManager mgr, boolean isInited) {
		mgr.mIsAccountInited = isInited;
	}

	public static LoginManager getManager() {
		return sLoginManager;
	}

	/**
	 * Only the first call has any effect; later calls with other options or another account type
	 * are ignored and keep the first instance.
	 */
	public static void init(Context context, UserAuthenticate user,
			Bundle options, String accountType) {
		Log.d(TAG, "init: with param");
		if (null == sLoginManager) {
			sLoginManager = new LoginManager(context, options);
			sLoginManager.mUserAuthenticate = user;
			sLoginManager.mAccountType = accountType;
			// The baseline is read again because the constructor queried the default account type
			// before accountType was assigned.
			sLoginManager.orginAccount = sLoginManager.mAccountManager.getAccountsByType(accountType);
			Log.d(TAG, "init: with param sLoginManager null");
		}
	}

	/**
	 * Fetches the User for a token off the main thread, then reports the result on the main thread
	 * and closes the account picker on success.
	 */
	private class GetUserInfoTask extends
	AsyncTask<Void, Void, ErrorDescription> {
		String mToken;
		Account mAccount;

		public GetUserInfoTask(String token, Account account) {
			mToken = token;
			mAccount = account;
		}

		@Override
		protected ErrorDescription doInBackground(Void... params) {
			ErrorDescription e = null;
			try {
				// A thrown ErrorDescription is returned so that onPostExecute can forward its
				// error code.
				User loggedUser = getUserAuthenticate().getUserInfo(mToken);
				if (loggedUser != null) {
					// The User and the active account name are both saved on the worker thread
					// before onPostExecute runs.
					setLoggedInUser(loggedUser);
					updateActivedAccount(mAccount);
				}
			} catch (ErrorDescription ex) {
				e = ex;
				Log.d(TAG, "getUserInfo:doInBackground:" + e);
			}

			return e;
		}

		@Override
		protected void onPostExecute(ErrorDescription result) {
			super.onPostExecute(result);
			// Success is decided by the cached User rather than by this task's own result, so a
			// User kept from an earlier login also leads to the success path.
			if (getLoggedInUser() != null) {
				if (mPickAccountDialog != null && mPickAccountDialog.isShowing()) {
					mPickAccountDialog.dismiss();	
				}					
				onAccountLoginSucceed();
			} else {
				Log.d(TAG, "getUserInfo:" + result);
				// A null result with no User means getUserInfo returned null without throwing, and
				// this is reported as ERROR_USER_LOGIN_FAIL.
				if (result != null)
					onAccountLoginFailed(result.getErrorCode());
				else
					onAccountLoginFailed(ERROR_USER_LOGIN_FAIL);
			}
		}
	}

	/**
	 * May run on initData's worker thread or on the main thread, depending on which path finished
	 * getAccountInfo.
	 */
	private void notifyAccountInited() {
		if (mAccountInitListener != null)
			mAccountInitListener.onAccountInited();
	}

	private void onAccountLoginFailed(int error) {
		Log.d(TAG, "account login failed: " + error + "::"+mLoginCallback);
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		if (mLoginCallback != null)
			mLoginCallback.onLoginFailed(error);
	}

	/**
	 * Closes the login prompt, tells the current LoginCallback, then calls onLogin on each
	 * registered AccountListener.
	 */
	private void onAccountLoginSucceed() {
		Log.d(TAG, "onAccountLoginSucceed");
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		if (mLoginCallback != null)
			mLoginCallback.onLoginSucceed();

		if (mAccountLsteners != null && !mAccountLsteners.isEmpty()) {
			Log.d(TAG, "iterator onAccountLoginSucceed"+mAccountLsteners.size());
			Iterator<AccountListener> iterator = mAccountLsteners.iterator();
			while (iterator.hasNext()) {
				iterator.next().onLogin();
			}
		}
	}

	/**
	 * Calls the LogoutCallback kept by the last logout call, then calls onLogout on each
	 * registered AccountListener.
	 */
	private void onAccountLogout() {
		Log.d(TAG, "onAccountLogout");
		if (mLogoutCallback != null)
			mLogoutCallback.onLogout();
		Log.d(TAG, "onAccountLogout iterator mAccountLsteners:" + mAccountLsteners.size());
		if (mAccountLsteners != null && !mAccountLsteners.isEmpty()) {
			Iterator<AccountListener> iterator = mAccountLsteners.iterator();
			while (iterator.hasNext()) {				
				iterator.next().onLogout();

			}
		}
	}

	/**
	 * The listeners live in a HashSet, so adding the same listener twice keeps one entry, and a
	 * null listener is ignored.
	 */
	public void addLoginListener(AccountListener listener) {
		Log.d(TAG, "addLoginListener:" + listener);
		synchronized (this) {
			try {
				if (listener != null) {
					if (mAccountLsteners == null)
						mAccountLsteners = new HashSet<LoginManager.AccountListener>();
					mAccountLsteners.add(listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeLoginListener(AccountListener listener) {
		synchronized (this) {
			if (listener != null && mAccountLsteners != null) {
				mAccountLsteners.remove(listener);
			}
		}
	}

	/**
	 * This is the only place that unregisters the receiver, and the static sLoginManager field
	 * keeps the singleton reachable, so finalize is not reached for it.
	 */
	@Override
	protected void finalize() throws Throwable {
		Log.d(TAG, "finalize()");
		unregisterRegisterReceiver(mAccountChangedReceiver);
	}

	/**
	 * Compares names without regard to case, within mAccountType only; with no accounts it returns
	 * false.
	 */
	public boolean checkAccountExists(String email) {
		boolean exists = false;
		Account[] accounts = mAccountManager.getAccountsByType(mAccountType);
		for (Account account : accounts) {
			if (account.name.equalsIgnoreCase(email)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Replaces mLoginCallback, then resolves in one of three ways. A cached User gives success at
	 * once, and no saved active account gives ERROR_USER_NO_EXITS. Otherwise a token is fetched
	 * for the saved account through mGetAuthTokenCallback.
	 */
	public void getAccountInfo(LoginCallback callback) {
		Log.d(TAG, "getAccountInfo");
		mLoginCallback = callback;
		if (hasLogin()) {
			Log.d(TAG, "getAccountInfo hasLogin");
			onAccountLoginSucceed();
		} else {
			Account activedAcc = getActivedAccount();
			Log.d(TAG, "getAccountInfo activedAcc:" + activedAcc);
			if (activedAcc != null) {
				String mAuthType = mOptions.getString(KEY_AUTHTOKEN_TYPE);
				Log.d(TAG, "found account:" + activedAcc);
				try {
					Log.d(TAG, "mAccountManager.getAuthToken:" + mAuthType);
					mAccountManager.getAuthToken(activedAcc, mAuthType,
							mOptions, false, mGetAuthTokenCallback, null);
				} catch (Exception e) {
					// Only exceptions thrown by the getAuthToken call itself land here; failures
					// that arrive later are handled in mGetAuthTokenCallback.
					onAccountLoginFailed(ERROR_USER_NETWORK_EXCEPTION);
				}
			} else {
				onAccountLoginFailed(ERROR_USER_NO_EXITS);
			}
		}
	}

	/**
	 * Signs out on the server in the background; only a true result goes on to logoutAccount for
	 * the saved active account. A thrown exception counts as false and leaves local state and
	 * mLogoutCallback untouched.
	 */
	public void logout(final Activity activity, final String authTokenType,
			LogoutCallback callback) {
		mLogoutCallback = callback;
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean rs = false;
				try {
					rs = getUserAuthenticate().userSignOut();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return rs;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					try {
						Account activedAccount = getActivedAccount();
						logoutAccount(activedAccount, authTokenType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}



		}.execute();
	}

	/**
	 * Works like justlogin but passes a shallow copy of mOptions with KEY_GOTO_REGISTER set, so
	 * addAccount and getAuthToken get the flag while mOptions keeps its values.
	 */
	public void signup(final Activity activity, LoginCallback callback) {
		setLoginProcess(true);
		mLoginCallback = callback;
		final Bundle option = (Bundle) mOptions.clone();
		option.putBoolean(KEY_GOTO_REGISTER, true);
		final String mAuthType = mOptions.getString(KEY_AUTHTOKEN_TYPE);
		Log.d(TAG, "mAccountManager.signup:" + mAuthType + "::" + option);

		showAccountPicker(activity, option,
				new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The accounts are read again at click time; position matches because the picker
				// lists names in the order getAccountsByType returned them.
				Account[] accounts = mAccountManager
						.getAccountsByType(getManager().mAccountType);
				Account activedAccount = accounts[position];
				// Unlike justlogin, this handler leaves the picker open; GetUserInfoTask dismisses
				// it once a User is loaded.
				try {
					mAccountManager.getAuthToken(activedAccount, mAuthType,
							option, false, mGetAuthTokenCallback, null);
				} catch (Exception e) {
					onAccountLoginFailed(ERROR_USER_NETWORK_EXCEPTION);
				}

			}
		}, false);

	}

	/**
	 * Removes the auth-token type from the account's comma-separated list. If no other type is
	 * left, the account is removed; otherwise only this manager's login is cleared. If the type is
	 * not in the list, nothing happens at all.
	 */
	public void logoutAccount(final Account account, String authTokenType) {
		try {
			if (account != null) {
				Log.d(TAG, "removeAccount");
				Boolean isRemove = false;
				String listAuthTokenType = mAccountManager.getUserData(account,
						KEY_ACCOUNT_LIST_AUTHTYPE);
				Log.d(TAG, "listAuthTokenType:" + listAuthTokenType + "::"
						+ authTokenType);
				if (listAuthTokenType != null
						&& !TextUtils.isEmpty(listAuthTokenType)) {
					// The leading comma makes the match exact per entry, and the stored list must
					// end with a comma: list "app1,app2," with type "app1" gives ",app1,app2," and
					// then "app2,".
					if (("," + listAuthTokenType).contains("," + authTokenType + ",")) {
						listAuthTokenType = ("," + listAuthTokenType).replace(
								"," + authTokenType + ",", ",").substring(1);
						Log.d(TAG, "listAuthTokenType replaced:"
								+ listAuthTokenType + "::" + authTokenType);
						// A remainder under four characters counts as no other type: "app1," minus
						// "app1" leaves "", so the account is removed, while "app2," (5
						// characters) keeps the account.
						if (listAuthTokenType.length() < 4) {
							isRemove = true;

						} else {
							isRemove = false;
							updateActivedAccount(null);
							setLoggedInUser(null);
							mAccountManager.setAuthToken(account,
									authTokenType, null);
							// The account count does not change on this branch, so the receiver
							// would report nothing, and logout is fanned out here directly.
							onAccountLogout();
						}

					}
				}
				if (isRemove) {
					// The account is removed through the framework, and local state is cleared
					// only when removal reports true. Cancellation and I/O errors leave the active
					// entry in place. The accounts-changed receiver reports the logout.
					mAccountManager.removeAccount(account,
							new AccountManagerCallback<Boolean>() {

						@Override
						public void run(
								AccountManagerFuture<Boolean> future) {
							try {
								if (future.getResult()) {
									updateActivedAccount(null);
									setLoggedInUser(null);
								}
							} catch (OperationCanceledException e) {
								e.printStackTrace();
							} catch (AuthenticatorException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Marks a login process and shows the picker with show false, so a saved active account is
	 * used without a dialog. With no accounts, the add-account screen opens instead.
	 */
	public void justlogin(final Activity activity, LoginCallback callback) {
		setLoginProcess(true);
		mLoginCallback = callback;
		final String mAuthType = mOptions.getString(KEY_AUTHTOKEN_TYPE);
		Log.d(TAG, "mAccountManager.justlogin:" + mAuthType + "::" + mOptions);
		showAccountPicker(activity, mOptions,
				new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picker closes as soon as an account is chosen, before its token is fetched.
				if (mPickAccountDialog != null && mPickAccountDialog.isShowing()) {
					mPickAccountDialog.dismiss();
				}
				Account[] accounts = mAccountManager
						.getAccountsByType(getManager().mAccountType);

				Account  activedAccount = accounts[position];
				try {
					mAccountManager.getAuthToken(activedAccount, mAuthType,
							mOptions, false, mGetAuthTokenCallback, null);
				} catch (Exception e) {
					onAccountLoginFailed(ERROR_USER_NETWORK_EXCEPTION);
				}

			}
		}, false);
	}
	/**
	 * Runs when addAccount finishes. With no accounts of mAccountType afterwards it reports
	 * ERROR_USER_LOGIN_FAIL; otherwise it only logs and leaves the new account to the
	 * accounts-changed receiver.
	 */
	private AccountManagerCallback<Bundle> mAddAccountCallback = new AccountManagerCallback<Bundle>() {
		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			try {
				if (future.isDone()) {
					Log.d(TAG, "AccountManagerCallback mAddAccountCallback:"
							+ String.valueOf(future.getResult()));
					Account[] accounts = mAccountManager.getAccountsByType(mAccountType);
					if (accounts.length == 0) {
						onAccountLoginFailed(ERROR_USER_LOGIN_FAIL);
						Log.d(TAG,
								"AccountManagerCallback mAddAccountCallback ERROR_USER_LOGIN_FAIL");
					} else {
						String authToken = mOptions
								.getString(KEY_AUTHTOKEN_TYPE);
						if (addedAccount != null) {
						} else {
							Log.d(TAG,
									"AccountManagerCallback mAddAccountCallback addedAccount null");
						}
					}

				}
			} catch (OperationCanceledException e) {
				e.printStackTrace();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Turns a getAuthToken result into a login attempt. A login intent in the result, or a missing
	 * or empty token, becomes a failure, and a usable token starts GetUserInfoTask.
	 */
	public AccountManagerCallback<Bundle> mGetAuthTokenCallback = new AccountManagerCallback<Bundle>() {

		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			String authToken = null;
			try {
				Log.d(TAG,"AccountManagerCallback:"+mContext.getPackageName());
				Log.d(TAG, "AccountManagerCallback:"
						+ (future.getResult() != null));
				if (future.isDone()) {
					Bundle responeData = future.getResult();
					Log.d(TAG, "AccountManagerCallback responeData:" + (responeData.getString("authtoken") != null));

					// Account needs interactive login: report failure instead of opening the login screen.
					if (responeData.getParcelable("intent") != null) {
						onAccountLoginFailed(ERROR_USER_LOGIN_FAIL);
						return;
					}
					// These literal keys are the values of AccountManager's KEY_AUTHTOKEN,
					// KEY_ACCOUNT_NAME and KEY_ACCOUNT_TYPE.
					if (responeData.getString("authtoken") != null) {
						// Get user token.
						authToken = responeData.getString("authtoken");
						// Get user account.
						String accountName = responeData.getString("authAccount");
						// The Account is rebuilt from the result's name and type, and
						// GetUserInfoTask saves this one as the active account.
						Account account = new Account(
								accountName,
								responeData.getString("accountType"));
						if (!authToken.isEmpty()) {
							Log.d(TAG,"getUserInfo:"+mContext.getPackageName());
							// Using async task in background to
							// get information of user.
							GetUserInfoTask getUserTask = new GetUserInfoTask(
									authToken, account);
							getUserTask.execute();
							return;
						}

					}
				}
				// Reached when the future is not done or the token is missing or empty, and
				// reported as ERROR_USER_AUTH_TOKEN_TYPE_FAIL.
				onAccountLoginFailed(ERROR_USER_AUTH_TOKEN_TYPE_FAIL);
			} catch (AuthenticatorException e) {
				onAccountLoginFailed(ERROR_USER_TOKEN_FAIL);
			} catch (Exception e) {
				onAccountLoginFailed(ERROR_USER_LOGIN_FAIL);
			}
		}
	};

	/**
	 * Because the entry is keyed by the auth-token type, each type keeps its own active account in
	 * the same file. A null account stores "", which getActivedAccount treats as none, and commit
	 * writes synchronously.
	 */
	public void updateActivedAccount(Account acc) {
		String mAuthType = mOptions.getString(KEY_AUTHTOKEN_TYPE);
		SharedPreferences sharedpreferences = mContext.getSharedPreferences(
				ACCOUNT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor edit = sharedpreferences.edit();
		if (acc == null) {
			edit.putString(mAuthType, "");
		} else {
			edit.putString(mAuthType, acc.name);
		}
		edit.commit();
	}

	/**
	 * Looks up the saved name among the current accounts of mAccountType, ignoring case, so a
	 * saved "A@x" matches an account "a@x".
	 */
	public Account getActivedAccount() {

		String mAuthType = mOptions.getString(KEY_AUTHTOKEN_TYPE);
		Log.d(TAG,"getActivedAccount:"+mContext.getPackageName()+":::"+mAuthType);
		SharedPreferences sharedpreferences = mContext.getSharedPreferences(
				ACCOUNT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		String accountName = sharedpreferences.getString(mAuthType, "");
		if (!accountName.isEmpty()) {

			final Account[] accounts = mAccountManager
					.getAccountsByType(mAccountType);
			if (accounts.length > 0) {
				for (int i = 0; i < accounts.length; i++) {
					if (accountName.equalsIgnoreCase(accounts[i].name)) {
						return accounts[i];
					}
				}
			}
			// The saved name matches no current account, so the entry is dropped and later calls
			// return null without scanning.
			Editor edit = sharedpreferences.edit();
			edit.remove(mAuthType);
			edit.commit();

		}
		return null;
	}

	/**
	 * Takes one of three paths. With no accounts it launches addAccount from the activity. If show
	 * is true or nothing is saved, it builds the picker dialog. Otherwise it fetches a token for
	 * the saved account directly.
	 */
	public void showAccountPicker(final Activity activity,
			final Bundle options,
			final OnItemClickListener onAccountChose,
			boolean show) {
		
		final Account[] accounts = mAccountManager
				.getAccountsByType(mAccountType);
		final String mAuthType = mOptions.getString(KEY_AUTHTOKEN_TYPE);
		Log.d(TAG, "showAccountPicker  accounts:" + accounts.length);
		if (accounts.length == 0) {
			mAccountManager.addAccount(mAccountType, mAuthType, null,
					options, activity, mAddAccountCallback, null);
		} else {

			Account savedAccount = getActivedAccount();
			// Both justlogin and signup pass false, so for them a saved active account skips the
			// dialog.
			if (show == true || savedAccount == null) {
				int selected = -1;
				String[] name = new String[accounts.length];
				for (int i = 0; i < accounts.length; i++) {
					name[i] = accounts[i].name;
					// savedAccount comes from the same account list, so exact name equality finds
					// its row; with no saved account, selected stays -1 and nothing is
					// preselected.
					if (savedAccount != null
							&& (accounts[i].name.equals(savedAccount.name))) {
						selected = i;
					}
				}

				Log.d(TAG, "pick Account:" + name.length);
				mPickAccountDialog = new Dialog(activity);
				mPickAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mPickAccountDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				mPickAccountDialog.setContentView(R.layout.dialog_pickaccount);
				mPickAccountDialog.setCanceledOnTouchOutside(false);
				mPickAccountDialog.findViewById(R.id.btnDialogCancel)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mPickAccountDialog.isShowing()) {
							mPickAccountDialog.dismiss();
						}
					}
				});
				ListView listAccount = ((ListView) mPickAccountDialog
						.findViewById(R.id.list_acc));
				listAccount.setAdapter(new ArrayAdapter<String>(activity,
						R.layout.item_account, name));
				// The caller's handler decides what choosing a row does; both callers fetch a
				// token for accounts[position].
				listAccount
				.setOnItemClickListener(onAccountChose);
				listAccount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				if (selected >= 0) {
					listAccount.setSelection(selected);
				}
				LinearLayout addAccount = (LinearLayout) mPickAccountDialog
						.findViewById(R.id.add_acc);
				// Adding an account closes the picker and runs addAccount with the same options,
				// and the result returns through mAddAccountCallback.
				addAccount.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mPickAccountDialog.isShowing()) {
							mPickAccountDialog.dismiss();
						}
						mAccountManager.addAccount(mAccountType, mAuthType,
								null, options, activity, mAddAccountCallback,
								null);
					}
				});
				mPickAccountDialog.show();
			} else {
				try {
					mAccountManager.getAuthToken(savedAccount, mAuthType,
							options, false, mGetAuthTokenCallback,
							null);
				} catch (Exception e) {
					onAccountLoginFailed(ERROR_USER_NETWORK_EXCEPTION);
				}

			}
		}
	}

	/**
	 * Uses the library's default title and message strings and no cancel listener.
	 */
	public void login(Activity activity, LoginCallback callback) {
		login(activity, callback, null);		
	}
	public void login(Activity activity, LoginCallback callback,
			DialogInterface.OnClickListener cancelListener) {
		login(activity, activity.getString(R.string.text_dialog_title_notify),
				activity.getString(R.string.text_message_loginrequire),
				callback, cancelListener);
	}

	/**
	 * If a User is cached it calls the callback's onLoginSucceed at once, skipping the
	 * AccountListeners. Otherwise it shows a prompt whose positive button starts justlogin.
	 */
	public void login(final Activity activity, String title, String message,
			final LoginCallback callback,final DialogInterface.OnClickListener cancelListener) {
		mLoginCallback = callback;
		if (!hasLogin()) {
			// The dialog is built again whenever it is not showing, so it uses this call's
			// activity, callback and cancel listener. mLoginCallback is updated each time.
			if (loginDialog == null || !loginDialog.isShowing()) {
				loginDialog = new NotifyDialog(activity)
				.setDialogMessage(message)
				.setDialogTitle(title)
				.setDialogType(DialogType.NOTIFY, DialogButtonPosition.RIGHT)
				.setPositiveClickListener(
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								justlogin(activity, callback);
							}
						})
						.setNegativeClickListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A supplied cancel listener replaces the default dismiss, so
								// closing the dialog is then up to that listener.
								if(cancelListener!=null){
									cancelListener.onClick(dialog, which);
								}else{
									dialog.dismiss();
								}
								
							}
						});
			}
			if (loginDialog != null && !loginDialog.isShowing()) {
				loginDialog.show();
			}
		} else {
			mLoginCallback.onLoginSucceed();
		}
	}

	/**
	 * Runs getAccountInfo on a new thread and marks the account as inited whatever the outcome, so
	 * the init listener is told once the first check resolves.
	 */
	public void initData() {
		Log.d(TAG, "initData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAccountInfo(new LoginCallback() {
					@Override
					public void onLoginFailed(int err) {
						setIsAccountInited(LoginManager.this, true);
						notifyAccountInited();
					}

					@Override
					public void onLoginSucceed() {
						setIsAccountInited(LoginManager.this, true);
						notifyAccountInited();
					}
				});
			}
		}).start();

	}

	/**
	 * Only one listener is kept. If initialization has already finished it is notified at once on
	 * the caller's thread.
	 */
	public void setAccountInitListener(AccountInitListener listener) {
		this.mAccountInitListener = listener;
		if (mIsAccountInited)
			notifyAccountInited();
	}

	public interface LoginCallback {
		public void onLoginSucceed();

		public void onLoginFailed(int err);
	}

	public interface LogoutCallback {
		public void onLogout();
	}

	public interface AccountListener {
		public void onLogin();

		public void onLogout();
	}

	public interface AccountInitListener {
		public void onAccountInited();
	}

	/**
	 * Returns TelephonyManager's device id, which needs the phone-state permission.
	 */
	public String getEmeiInfo() {
		TelephonyManager telephonyManager = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getDeviceId();
	}

	/**
	 * Reads ANDROID_ID from the secure settings provider.
	 */
	public String getAndroidId() {
		return Secure.getString(mContext.getContentResolver(),
				Secure.ANDROID_ID);
	}

	/**
	 * Only the exact string "manufacture" returns Build.MANUFACTURER. Any other name returns the
	 * model with the manufacturer text removed: manufacturer "Acme" and model "Acme X1" give "
	 * X1", and the leading space is kept.
	 */
	public String getDeviceName(String name) {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (!name.equals("manufacture")) {
			if (model.startsWith(manufacturer)) {
				model = model.replace(manufacturer, "");
			}
			return model;
		} else {
			return manufacturer;
		}
	}

}
