/*
 * Each test starts a fresh app with the splash's meta in place and the account type registered. It
 * then drives MainActivity's drawer and the account screens by building each started activity from
 * its intent and passing results back with receiveResult. Outcomes are checked on screen, through
 * the drawer's email or sign-in box, and in the requests the Backend recorded. Waits go through
 * TestHost.await, which runs the main looper until a condition returns non-null.
 */
package vn.solvotia.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import vn.solvotia.account.AccountAuthenticator;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.activity.MainActivity;
import vn.solvotia.mobivip.activity.SplashActivity;
import vn.solvotia.mobivip.util.GlobalApplication;

/**
 * Signing in, up and out from the drawer's sign-in box. Robolectric's AccountManager binds no
 * authenticator service and sends no LOGIN_ACCOUNTS_CHANGED: the tests do the system's part (register the
 * manifest's account type, ask AccountAuthenticator for the add-account intent, broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
		TestHost.afterSplash();
		app = RuntimeEnvironment.getApplication();
		// Registered before start so that AccountManager knows the type when the sign-in box later
		// asks to add an account of it.
		shadowOf(AccountManager.get(app)).addAuthenticator(GlobalApplication.ACCOUNT_TYPE);
		start();
	}

	/** The app's start (TestHost.prepare): the session check that GlobalApplication begins. */
	void start() throws Exception {
		final AtomicBoolean inited = new AtomicBoolean();
		LoginManager.getManager().setAccountInitListener(() -> inited.set(true));
		// await runs the main looper until the listener has fired, and fails after 30 s.
		await(() -> inited.get() ? true : null);
	}

	MainActivity main() {
		// Builds a new MainActivity on every call, taken through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the sign-in box's button; the system opens the authenticator's LoginActivity. */
	LoginActivity openLogin(MainActivity main, int button) {
		((ViewGroup) main.findViewById(R.id.signin_box)).getChildAt(button).performClick();
		// These are the options the click passed to addAccount, which the shadow keeps instead of
		// calling an authenticator.
		Bundle options = shadowOf(AccountManager.get(app)).getNextAddAccountOptions();
		Intent intent = new AccountAuthenticator(app).addAccount(null, GlobalApplication.ACCOUNT_TYPE,
				LoginManager.AUTHTOKEN_TYPE_USER, null, options).getParcelable(AccountManager.KEY_INTENT);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** After an account was added: the system's broadcast, then the drawer shows the email. */
	String signedInEmail(MainActivity main) throws Exception {
		// Robolectric sends no such broadcast itself; the drawer refreshes when it arrives.
		app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
		// The sign-in box going GONE marks the drawer's switch to the profile, whose email is then
		// read.
		return await(() -> main.findViewById(R.id.signin_box).getVisibility() == View.GONE
				? ((TextView) main.findViewById(R.id.profile_email_text)).getText().toString() : null);
	}

	MainActivity signIn(String email, String pass) throws Exception {
		MainActivity main = main();
		LoginActivity login = openLogin(main, 0);
		((TextView) login.findViewById(vn.solvotia.account.R.id.login_account_name)).setText(email);
		((TextView) login.findViewById(vn.solvotia.account.R.id.login_account_password)).setText(pass);
		login.findViewById(vn.solvotia.account.R.id.btn_login).performClick();
		// LoginActivity finishing marks the end of its sign-in.
		await(() -> login.isFinishing() ? true : null);
		assertEquals(email, signedInEmail(main));
		return main;
	}

	@Test
	public void signInShowsUserAndLaterRequestsCarrySid() throws Exception {
		signIn("an@example.com", "secret1");
		String sid = LoginManager.getManager().getLoggedInUser().getSessionToken();
		// Backend.last returns the latest recorded request to that path; the typed password must
		// reach it as typed.
		assertEquals("secret1", Backend.last("/user/oauth/mobile-signin").get("password"));
		Backend.clearRequests();
		main();
		// Clearing first means the first recorded request comes from the new MainActivity, and it
		// must carry the session token as sid.
		await(() -> Backend.requests().isEmpty() ? null : true);
		assertEquals(sid, Backend.requests().get(0).sid());
	}

	@Test
	public void signUpFromDrawerSignsTheNewAccountIn() throws Exception {
		MainActivity main = main();
		LoginActivity login = openLogin(main, 1);
		// LoginActivity starts the sign-up screen for a result; the test builds that screen from
		// the very intent it started.
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
		((TextView) signup.findViewById(vn.solvotia.account.R.id.signup_full_name)).setText("Dung");
		((TextView) signup.findViewById(vn.solvotia.account.R.id.signup_account_name)).setText("dung@example.com");
		((TextView) signup.findViewById(vn.solvotia.account.R.id.signup_account_password)).setText("secret4");
		signup.findViewById(vn.solvotia.account.R.id.btn_signup).performClick();
		await(() -> signup.isFinishing() ? true : null);
		// The sign-up result is fed back to LoginActivity as the system would, and that is what
		// signs the new account in.
		shadowOf(login).receiveResult(next, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
		assertEquals("dung@example.com", signedInEmail(main));
	}

	@Test
	public void thirdPartySignInExchangesTheProviderToken() throws Exception {
		MainActivity main = main();
		LoginActivity login = openLogin(main, 0);
		login.findViewById(vn.solvotia.account.R.id.btn_login_facebook).performClick();
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		ThirdPartyLoginActivity tp = Robolectric.buildActivity(ThirdPartyLoginActivity.class, next).setup().get();
		WebView web = tp.webView;
		// Plays the provider's redirect to a callback URL carrying access_token, which the web
		// client takes from the URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://accounts.example/cb?access_token=fb-1");
		await(() -> tp.isFinishing() ? true : null);
		shadowOf(login).receiveResult(next, Activity.RESULT_OK, shadowOf(tp).getResultIntent());
		// Third-party accounts show an email-like name that begins with the provider's prefix.
		assertTrue(signedInEmail(main).startsWith("facebook."));
		assertEquals("fb-1", Backend.last("/user/oauth/social-login").get("access_token"));
	}

	@Test
	public void signOutBringsTheSignInBoxBackOnce() throws Exception {
		MainActivity main = signIn("binh@example.com", "secret2");
		ViewGroup list = (ViewGroup) main.findViewById(R.id.account_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
			// Rows without a title view are skipped; only the row titled "Sign out" is tapped.
			if (title != null && "Sign out".contentEquals(title.getText()))
				list.getChildAt(i).performClick();
		}
		await(() -> AccountManager.get(app).getAccounts().length == 0 ? true : null);
		// Sent only after the account is gone, as the system would send it.
		app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
		await(() -> main.findViewById(R.id.signin_box).getVisibility() == View.VISIBLE ? true : null);
		assertNull(LoginManager.getManager().getLoggedInUser());
		// Signing out restarts MainActivity; the null after it proves the restart happened just
		// once.
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sessionIsRestoredAtStartAndRefreshedBySplash() throws Exception {
		signIn("chi@example.com", "secret3");
		// A new process: LoginManager is rebuilt and must restore the session from the account
		// that the first sign-in left behind.
		TestHost.startApp();
		start();
		assertEquals("chi@example.com", LoginManager.getManager().getLoggedInUser().getEmail());
		Backend.clearRequests();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash refreshes the user; await returns once that userinfo request has been
		// recorded.
		await(() -> Backend.last("/user/index/userinfo"));
		assertEquals("chi@example.com", ((TextView) main().findViewById(R.id.profile_email_text)).getText().toString());
	}

	/** A wrong password, and an empty user name, are refused alike. */
	@Test
	public void failedSignInShowsTheServerErrorAndAddsNoAccount() throws Exception {
		List<String> refusals = new ArrayList<>();
		// A wrong password, then an empty user name; each attempt goes through a new MainActivity
		// and LoginActivity.
		for (String[] tried : new String[][] { { "an@example.com", "wrong" }, { "", "secret1" } }) {
			LoginActivity login = openLogin(main(), 0);
			((TextView) login.findViewById(vn.solvotia.account.R.id.login_account_name)).setText(tried[0]);
			((TextView) login.findViewById(vn.solvotia.account.R.id.login_account_password)).setText(tried[1]);
			login.findViewById(vn.solvotia.account.R.id.btn_login).performClick();
			TextView refusal = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					? (TextView) ShadowDialog.getLatestDialog().findViewById(vn.solvotia.account.R.id.tvDialogMessage) : null);
			refusals.add(refusal.getText().toString());
			// Dismissed so that the next attempt's wait can't match this same dialog.
			ShadowDialog.getLatestDialog().dismiss();
			assertFalse(login.isFinishing());
			assertEquals(0, AccountManager.get(app).getAccounts().length);
		}
		// Both refusals must show the same message.
		assertEquals(refusals.get(0), refusals.get(1));
	}
}
