/*
 * Covers member profiles and the account screens reached from them, under Robolectric against the
 * Backend test server. Screens are opened through open, which points a bare intent at the screen
 * class, and shows waits until a given text appears in the window. Tests that sign in through
 * TestHost.signIn see their own profile as editable. A saved profile is checked both in the
 * Backend's last request and by signing in again. setUp leaves a user location on
 * GlobalApplication for every test.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.texts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.util.GlobalApplication;

/** Profiles, their tabs, editing, settings, top members, waiting codes, wallet. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		TestHost.prepare();
		TestHost.afterSplash();
		// where the splash leaves the user
		Location here = new Location("gps");
		here.setLatitude(10.7769);
		here.setLongitude(106.7009);
		GlobalApplication.getInstance().setUserLocation(here);
	}

	/**
	 * Sets the intent's target class in place, then builds, creates and resumes the screen, so
	 * callers pass only extras.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * Waits until the text is among the window's texts, then returns all of them so callers can
	 * check more.
	 */
	private static List<String> shows(Activity activity, String text) throws InterruptedException {
		return await(() -> {
			List<String> t = texts(activity.getWindow().getDecorView());
			return t.contains(text) ? t : null;
		});
	}

	/**
	 * The profile to open is chosen only by the User's id in the extra.
	 */
	private static UserInfoActivity profileOf(String id) {
		User user = new User();
		user.setId(id);
		return open(UserInfoActivity.class, new Intent().putExtra("User", user));
	}

	/**
	 * The four section save buttons, checked as shown on one's own profile and hidden on
	 * another's.
	 */
	private static final int[] SAVES = {R.id.fragment_apie_hide_headerinfor_save, R.id.fragment_apie_hide_headeredur_save,
			R.id.fragment_apie_hide_headerlike_save, R.id.fragment_apie_hide_headercontact_save};

	@Test
	public void ownProfileIsEditableAnotherIsNot() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		UserInfoActivity own = profileOf("1");
		shows(own, "Nguyễn Văn An");
		// Signed in as the user with id 1, the own profile shows logout and every save button.
		assertEquals(View.VISIBLE, own.findViewById(R.id.fragment_apie_button_logout).getVisibility());
		for (int save : SAVES)
			assertTrue(own.findViewById(save).isShown());
		// the Personal info tab starts below the profile's header
		int[] header = new int[2], info = new int[2];
		own.findViewById(R.id.header).getLocationOnScreen(header);
		own.findViewById(R.id.fragment_apie_h_info).getLocationOnScreen(info);
		// The tab's top must be at least the header's top plus its height, so the two do not
		// overlap.
		assertTrue(info[1] + " " + header[1], info[1] >= header[1] + own.findViewById(R.id.header).getHeight());
		// the birthday picker opens at the stored day, 15-03-1990
		own.findViewById(R.id.fragment_apie_txtDateOfBirth).performClick();
		DatePicker birthday = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// getMonth counts from zero, so the stored third month reads as 2.
		assertEquals("15 2 1990", birthday.getDayOfMonth() + " " + birthday.getMonth() + " " + birthday.getYear());

		UserInfoActivity other = profileOf("2");
		shows(other, "Trần Thị Bình");
		// Another member's profile hides logout and every save button, shows only the info section
		// and disables editing.
		assertEquals(View.GONE, other.findViewById(R.id.fragment_apie_button_logout).getVisibility());
		for (int save : SAVES)
			assertFalse(other.findViewById(save).isShown());
		for (int section : new int[] {R.id.fragment_apie_hide_headeredu_container, R.id.fragment_apie_hide_headerlike_container,
				R.id.fragment_apie_hide_headercontact_container})
			assertFalse(other.findViewById(section).isShown());
		assertTrue(other.findViewById(R.id.fragment_apie_hide_headerinfo_container).isShown());
		assertFalse(other.findViewById(R.id.fragment_apie_txtFullName).isEnabled());
	}

	@Test
	public void tabsShowTheUsersLists() throws Exception {
		UserInfoActivity activity = profileOf("2");
		// The awaited text shows that the tab content has loaded; the returned texts are then
		// checked for a comment.
		List<String> shown = shows(activity, "MV5-2-1002");
		assertTrue(shown.toString(), shown.contains("Không gian đẹp"));
		// each tab asks for its list
		for (String list : new String[] {"/user/comment/get-comment-by-user/user_id/2", "/user/like/get-list-by-user/user_id/2",
				"/user/favourite/get-list-by-user/user_id/2", "/user/image/get-image-group/user_id/2"}) {
			// Each list path must have been requested at least once.
			await(() -> Backend.last(list));
		}
	}

	@Test
	public void savedSectionsAreStored() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		UserInfoActivity activity = profileOf("1");
		shows(activity, "Nguyễn Văn An");
		((EditText) activity.findViewById(R.id.fragment_apie_txtFullName)).setText("Nguyễn Văn Ân");
		((EditText) activity.findViewById(R.id.fragment_apie_txtUniversity)).setText("Đại học Bách khoa");
		((EditText) activity.findViewById(R.id.fragment_apie_txtSport)).setText("Bơi");
		// The first three sections are saved one at a time before the contact section is edited.
		for (int save : new int[] {R.id.fragment_apie_hide_headerinfor_save, R.id.fragment_apie_hide_headeredur_save,
				R.id.fragment_apie_hide_headerlike_save})
			activity.findViewById(save).performClick();
		((EditText) activity.findViewById(R.id.fragment_apie_txtAddress)).setText("9 Hai Bà Trưng");
		// the district picker works for the user's own city
		activity.findViewById(R.id.fragment_apie_txtDistrict).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView districts = (ListView) picker.findViewById(R.id.listItem);
		// Row 1 of the district picker is chosen for the user's own city.
		shadowOf(districts).performItemClick(1);
		// the save doesn't hold the screen while the server answers
		assertTrue(TestHost.tapReturnsWhileBackendWaits(
				() -> activity.findViewById(R.id.fragment_apie_hide_headercontact_save).performClick()));
		// The logged-in user's address changes only after the server answers, so the wait is on
		// that address.
		await(() -> "9 Hai Bà Trưng".equals(((User) LoginManager.getManager().getLoggedInUser()).getAddress()) ? true : null);

		Backend.Req saved = Backend.last("/user/index/update-user-info");
		assertEquals("9 Hai Bà Trưng", saved.get("address"));
		// A district was sent along with the address.
		assertTrue(saved.get("district") != null);
		// Signing in again fetches the stored profile, which proves every section save reached the
		// server.
		User stored = TestHost.signIn("an@example.com", "secret1");
		assertEquals("[Nguyễn Văn Ân, Đại học Bách khoa, Bơi, 9 Hai Bà Trưng]",
				java.util.Arrays.asList(stored.getFullname(), stored.getSchool(), stored.getSport(), stored.getAddress()).toString());

		// another city, saved without a district, reopens
		activity.findViewById(R.id.fragment_apie_txtCity).performClick();
		// A new city is picked and the contact section saved without choosing a district, so the
		// request carries no district.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem)).performItemClick(1);
		activity.findViewById(R.id.fragment_apie_hide_headercontact_save).performClick();
		await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(activity.getString(R.string.text_update_success)) ? true : null);
		assertEquals(null, Backend.last("/user/index/update-user-info").get("district"));
		// Reopening the own profile shows the new city.
		List<String> reopened = shows(profileOf("1"), "Nguyễn Văn Ân");
		assertTrue(reopened.toString(), reopened.contains("Hà Nội"));

		// with no server the save is told as failed, and the user keeps the stored address
		((EditText) activity.findViewById(R.id.fragment_apie_txtAddress)).setText("1 Lý Thái Tổ");
		// Stopping the Backend makes the save fail. It is started again right after the failure
		// dialog, so later steps have a server.
		Backend.stop();
		activity.findViewById(R.id.fragment_apie_hide_headercontact_save).performClick();
		await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(activity.getString(R.string.msg_error_cantsubmit)) ? true : null);
		Backend.start();
		// The failed save leaves the logged-in user's address at the last stored value.
		assertEquals("9 Hai Bà Trưng", ((User) LoginManager.getManager().getLoggedInUser()).getAddress());
	}

	@Test
	public void settingsDialogOpensFromOwnProfile() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		UserInfoActivity activity = profileOf("1");
		shows(activity, "Nguyễn Văn An");
		// back from another member's profile, the settings are still the own account's
		shows(profileOf("2"), "Trần Thị Bình");
		// Opening another profile and then resuming the first one acts like returning to it.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_account_setting));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The settings dialog shows the signed-in account's email, not the other member's.
		assertEquals("an@example.com", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAccountSettingEmail)).getText().toString());
	}

	@Test
	public void topMembersOpenTheirProfile() throws Exception {
		TopMemberActivity activity = open(TopMemberActivity.class, new Intent());
		shows(activity, "Trần Thị Bình");
		ListView list = (ListView) activity.findViewById(R.id.lvTopMember);
		// Row 0 opens that member's profile.
		shadowOf(list).performItemClick(0);
		assertEquals(UserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void waitingCodesOpenTheirMerchant() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		UserVoucherCodeListActivity activity = open(UserVoucherCodeListActivity.class, new Intent());
		// Waits until the adapter is set and non-empty.
		ListView list = await(() -> {
			ListView l = (ListView) activity.findViewById(R.id.lvUserVoucherCodes);
			return l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
		});
		// The merchant area of the first row is clicked on a view built by the adapter.
		list.getAdapter().getView(0, null, list).findViewById(R.id.lLayoutMerchant).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A code leads either to a merchant or to an event, depending on which extra is present.
		assertTrue(next.hasExtra("Restaurant") || next.hasExtra("Event_Id"));
	}

	@Test
	public void walletShowsMarksAndHistory() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		UserWalletActivity activity = open(UserWalletActivity.class, new Intent());
		shows(activity, "120");
		ListView history = (ListView) activity.findViewById(R.id.lvExchangeHistory);
		// Once the wallet's marks show, the exchange history already has rows.
		assertTrue(history.getAdapter().getCount() > 0);
	}
}
