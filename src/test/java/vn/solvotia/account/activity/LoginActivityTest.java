/*
 * Builds LoginActivity directly, with no add-account intent and after TestHost.prepare alone, and
 * checks that the form, both third-party buttons and the sign-up link come up.
 */
package vn.solvotia.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.solvotia.account.R;
import vn.solvotia.mobivip.TestHost;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestHost.prepare();
	}

	@Test
	public void signInFormComesUp() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.login_account_name));
		assertNotNull(activity.findViewById(R.id.login_account_password));
		assertNotNull(activity.findViewById(R.id.btn_login));
		// texts walks the view tree breadth-first, so this order follows each view's depth as well
		// as its place in the layout.
		assertEquals("[Sign in, Sign up, Sign in with Facebook, Sign in with Google]",
				TestHost.texts(activity.getWindow().getDecorView()).toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_signup).getVisibility());
	}
}
