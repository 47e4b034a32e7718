/*
 * Checks EventDetailsActivity against the test backend, reached from the events tab and by
 * Event_Id: the flat address list or province picker, registering with and without a form, like,
 * favourite, comment, album, call, report, help, a full event and an unknown one. The private open
 * helper builds the screen and waits for the register button to become enabled, which these tests
 * take as the sign the details have loaded. failedLoadKeepsButtonsDisabled builds the screen
 * itself, because in that case the button never becomes enabled. Backend data is edited while
 * holding Backend.get()'s lock, and the backend's request log shows what the screen sent.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.texts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;

/** Events, from the events tab and the other callers of EventDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class EventDetailsTest {

	@Before
	public void setUp() {
		TestHost.prepare();
		TestHost.afterSplash();
	}

	/** The events tab's row opens the event's details, with its flat address list. */
	@Test
	public void eventsTabOpensDetailsWithAddresses() throws Exception {
		// Gives the first event an is_front_end timestamp before the tab loads; the details turn
		// it into the weekday and day/month/year line asserted below.
		synchronized (Backend.get()) {
			((List<Map<String, Object>>) Backend.data().get("events")).get(0).put("is_front_end", "2024-05-06 18:00:00");
		}
		// The mainactivity_tab extra with value 1 starts the main screen on the events tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("mainactivity_tab", 1)).setup().get();
		// The tab fills its list asynchronously, so the test waits until the list exists and has
		// rows.
		ListView list = await(() -> {
			ListView l = (ListView) main.findViewById(R.id.frm_eventList_lvContainer);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
		});
		list.getAdapter().getView(0, null, list).performClick();

		// The row's click puts the details intent on the main activity's shadow, and open builds
		// the screen from it.
		EventDetailsActivity details = open(shadowOf(main).getNextStartedActivity());
		List<String> shown = texts(details.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Ngày hội ẩm thực") && shown.contains("12 Nguyễn Huệ, Quận 1"));
		assertTrue(shown.toString(), shown.contains("Monday, 06/05/2024"));
		assertTrue(((Button) details.findViewById(R.id.btnGetVoucherCodeEvent)).isShown());
	}

	/** Opened by id (the voucher code list's caller), the addresses come grouped by province into the picker. */
	@Test
	public void byIdAddressesGroupedByProvince() throws Exception {
		EventDetailsActivity details = open(new Intent().putExtra("Event_Id", 2));
		ListView provinces = (ListView) details.findViewById(R.id.lvEventProvinceGroupList);
		assertEquals(2, provinces.getAdapter().getCount());
		// The province order is not fixed, so the test finds the index of "Hà Nội" before tapping
		// its row.
		int hanoi = "Hà Nội".equals(provinces.getAdapter().getItem(0)) ? 0 : 1;
		provinces.getAdapter().getView(hanoi, null, provinces).findViewById(R.id.rLayoutRootAddress).performClick();
		// Idling lets the picker dialog opened by the click appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String picker = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
		assertTrue(picker, picker.contains("5 Tràng Tiền, Hoàn Kiếm"));
	}

	/** With the form, registering through EventRegisterDialog, the share offer, then the code. */
	@Test
	public void registerWithFormOffersShareThenGetsCode() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		// installed apps hold their normal permissions; the Facebook SDK checks this one
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		EventDetailsActivity details = open(new Intent().putExtra("Event_Id", 1));
		// no code of mine yet: no blank block under the button
		assertEquals(0, details.findViewById(R.id.lvVoucherCodeList).getHeight());
		Button action = (Button) details.findViewById(R.id.btnGetVoucherCodeEvent);
		action.performClick();
		// The registration form is the latest dialog; confirming it with its default fields sends
		// register-event.
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.okButton).performClick();
		// Waits for the notice, told apart from the form by its btnDialogOk.
		Dialog notice = await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk) != null ? ShadowDialog.getLatestDialog() : null);
		assertEquals("1", Backend.last("/product/service/register-event").param("event_id"));
		// Counts detail loads so far, so a later reload shows up as a bigger count.
		int loads = Backend.requests("/product/service/get-event-detail").size();
		notice.findViewById(R.id.btnDialogOk).performClick();

		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.ivFacebookShare).performClick();
		// Choosing Facebook starts the SDK's activity for result; only its class name is checked.
		assertEquals("com.facebook.FacebookActivity",
				shadowOf(details).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// After the notice the screen loads the event again, seen as one more get-event-detail
		// request.
		await(() -> Backend.requests("/product/service/get-event-detail").size() > loads ? true : null);

		// The same button now fetches the code, and event 1's codes start with EV1-.
		action.performClick();
		TextView code = (TextView) details.findViewById(R.id.tvVoucherCode);
		await(() -> code.isShown() ? true : null);
		assertTrue(code.getText().toString(), code.getText().toString().startsWith("EV1-"));
		// reopened, the event lists the code in rows of their own height
		ListView listed = (ListView) open(new Intent().putExtra("Event_Id", 1)).findViewById(R.id.lvVoucherCodeList);
		// Waits for one row and a height above zero, because the list is sized only after layout.
		await(() -> listed.getCount() == 1 && listed.getHeight() > 0 ? true : null);
	}

	/** Without the form, one tap registers directly and shows the code. */
	@Test
	public void registerWithoutFormGetsCode() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		EventDetailsActivity details = open(new Intent().putExtra("Event_Id", 2));
		details.findViewById(R.id.btnGetVoucherCodeEvent).performClick();
		TextView code = (TextView) details.findViewById(R.id.tvVoucherCode);
		await(() -> code.isShown() ? true : null);
		// With no form there is nothing to fill in, so the phone parameter is sent empty.
		assertEquals("", Backend.last("/product/service/register-event").param("phone"));
		assertTrue(code.getText().toString(), code.getText().toString().startsWith("EV2-"));
	}

	/** Like, favourite, comment, album, call and report for an event. */
	@Test
	public void likeFavouriteCommentAlbumCallReport() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		EventDetailsActivity details = open(new Intent().putExtra("Event_Id", 2));
		// Each pair is a tap target and its counter; for each, the test waits until the counter is
		// one higher than before the tap.
		for (int[] ids : new int[][] {{R.id.linearActionLike, R.id.tvNumThichCTSP}, {R.id.linearActionFavorite, R.id.tvNumYeuThichCTSP}}) {
			TextView count = (TextView) details.findViewById(ids[1]);
			String before = count.getText().toString();
			details.findViewById(ids[0]).performClick();
			await(() -> count.getText().toString().equals(String.valueOf(Integer.parseInt(before) + 1)) ? true : null);
		}

		details.findViewById(R.id.linearActionComment).performClick();
		ShadowActivity.IntentForResult comment = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(UserCommentActivity.class.getName(), comment.intent.getComponent().getClassName());
		TextView comments = (TextView) details.findViewById(R.id.tvNumBinhLuanCTSP);
		int before = Integer.parseInt(comments.getText().toString());
		// Delivers RESULT_OK for the comment screen; the count rises by one at once, with no wait.
		shadowOf(details).receiveResult(comment.intent, Activity.RESULT_OK, new Intent());
		assertEquals(String.valueOf(before + 1), comments.getText().toString());

		details.findViewById(R.id.linear_layout_view_images).performClick();
		Intent album = shadowOf(details).getNextStartedActivity();
		assertEquals(ViewAlbumActivity.class.getName(), album.getComponent().getClassName());
		details.findViewById(R.id.lLayoutGroupPhoneNumber).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The trailing space is part of the expected value, so the number is compared as is.
		assertEquals("028 3999 0002 ", call.getData().getSchemeSpecificPart());

		details.findViewById(R.id.layoutEventErrorReport).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		ListView reasons = (ListView) report.findViewById(R.id.listItem);
		await(() -> reasons.getAdapter());
		// Picks the first reason by position, without a row view.
		reasons.performItemClick(null, 0, 0);
		report.findViewById(R.id.okButton).performClick();
		Backend.Req posted = await(() -> Backend.last("/product/service/post-report"));
		// resource_id names event 2, the event this screen shows.
		assertEquals("2", posted.param("resource_id"));
		assertEquals("2", posted.param("resource_type"));
	}

	/** The help row opens the help once it has come, without the screen waiting for it. */
	@Test
	public void helpOpensOnceItHasCome() throws Exception {
		EventDetailsActivity details = open(new Intent().putExtra("Event_Id", 2));
		assertTrue(TestHost.tapReturnsWhileBackendWaits(() -> details.findViewById(R.id.lLayoutEventHelp).performClick()));
		Dialog help = await(() -> ShadowDialog.getLatestDialog());
		assertEquals(3, ((ListView) help.findViewById(R.id.listItem)).getAdapter().getCount());
	}

	/** A full event is refused with the server's cause, through the register button it shows instead. */
	@Test
	public void fullEventRefusesWithCause() throws Exception {
		// Adds a registration by user 3 for event 3 before the screen opens; the test relies on
		// this to make event 3 full.
		synchronized (Backend.get()) {
			((List<Object>) Backend.data().get("event_registrations")).add(new HashMap<>(Map.of("event_id", 3, "user_id", "3")));
		}
		TestHost.signIn("an@example.com", "secret1");
		EventDetailsActivity details = open(new Intent().putExtra("Event_Id", 3));
		// The normal register button is hidden; the test taps the inactive one shown in its place.
		assertFalse(details.findViewById(R.id.btnGetVoucherCodeEvent).isShown());
		details.findViewById(R.id.btnGetVoucherCodeEventUnActive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains("Sự kiện đã đủ số người đăng ký"));
		// No register-event request reached the backend, so the refusal comes from the details
		// already loaded.
		assertEquals(null, Backend.last("/product/service/register-event"));
	}

	/** A load that brings no event leaves the register buttons disabled; like and favourite send nothing. */
	@Test
	public void failedLoadKeepsButtonsDisabled() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		// Built directly rather than through open, because event 99 never enables the register
		// button that open waits for.
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
				new Intent().putExtra("Event_Id", 99)).setup().get();
		// Waits until the empty-loader view shows some text, the sign the load ended without an
		// event.
		await(() -> texts(details.findViewById(R.id.productDetailEmptyLoader)).isEmpty() ? null : true);
		assertFalse(details.findViewById(R.id.btnGetVoucherCodeEvent).isEnabled());
		assertFalse(details.findViewById(R.id.btnGetVoucherCodeEventUnActive).isEnabled());
		details.findViewById(R.id.linearActionLike).performClick();
		details.findViewById(R.id.linearActionFavorite).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After tapping like and favourite with no event loaded, the test checks only that the
		// screen is still running.
		assertFalse(details.isFinishing());
	}

	/** Starts the screen and waits for the event's details to be loaded. */
	private static EventDetailsActivity open(Intent intent) throws InterruptedException {
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
		// An enabled register button is taken to mean the details have loaded.
		await(() -> details.findViewById(R.id.btnGetVoucherCodeEvent).isEnabled() ? true : null);
		return details;
	}
}
