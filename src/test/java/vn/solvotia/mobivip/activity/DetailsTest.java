/*
 * Checks DetailsActivity, the merchant screen, against the test backend: how it is opened, the
 * counts it shows, like, favourite and voucher actions, the help and report dialogs, and the
 * intents it starts for calls, the partner app, sharing, branch maps and the who-liked lists. The
 * static helpers are the shared path: openFromList fetches the top-item list and passes the
 * matching Restaurant as a list screen would, open builds the screen and blocks until it has
 * settled, and text, click and image read or tap views. Tests wait with await, which polls its
 * lambda until it yields non-null, because the screen fills in from loaders and background
 * requests.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.Restaurant;

/** A merchant's details (DetailsActivity) and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	@Before
	public void setUp() {
		TestHost.prepare();
		TestHost.afterSplash();
	}

	/** Opens a merchant as a list does (ListMerchantActivity's "Restaurant" extra). */
	static DetailsActivity openFromList(int id) throws Exception {
		// Calls the same list endpoint and parses it with Restaurant.valueOfList, so the extra
		// matches what the list screen would pass.
		for (Restaurant r : Restaurant.valueOfList(new JSONObject(new Request(
				"http://api.shop.example/product/service/get-merchant-list/task/list-top-item").getResponse()))) {
			if (r.getId() == id)
				return open(new Intent().putExtra("Restaurant", r));
		}
		// Fails the test instead of returning null when no merchant in the list has this id.
		throw new AssertionError("no merchant " + id);
	}

	/** Waits for the details and the member photos' count. */
	static DetailsActivity open(Intent intent) throws Exception {
		// Sets the component here, so callers can pass a bare intent that carries only extras.
		intent.setClass(RuntimeEnvironment.getApplication(), DetailsActivity.class);
		DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		// Ready means the bottom bar is visible and the member-album request has reached the
		// backend; before then the photo count is not complete.
		await(() -> a.findViewById(R.id.layout_bottom_product_details).getVisibility() == View.VISIBLE
				&& Backend.last("/product/service/get-member-album") != null ? a : null);
		// Then waits for every loader to finish and drains the main looper, so their results reach
		// the views before the caller reads them.
		await(() -> a.getSupportLoaderManager().hasRunningLoaders() ? null : a);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return a;
	}

	static String text(Activity a, int id) {
		// Searches from the decor view, so the View overload below also serves list rows built
		// from an adapter.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted to the main thread before the next
		// assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static int image(Activity a, int id) {
		// Gives the resource id the ImageView's drawable was created from, so icons are compared
		// by R.drawable id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsFromListAndFromLink() throws Exception {
		DetailsActivity a = openFromList(1);
		List<String> shown = texts(a.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("51 Lê Lợi, Quận 3") && shown.contains("Hotline: 1900 1234"));
		assertEquals("Phở Hòa Pasteur", text(a, R.id.tvTitleIntroMerchantDetail));
		// four own photos and two in a member's comment
		assertEquals("6", text(a, R.id.tvNumHinhAnhCTSP));

		// Only Pro_ID is given, with no Restaurant, so the screen has to load merchant 8 by id.
		DetailsActivity b = open(new Intent().putExtra("Pro_ID", 8).putExtra("noti_open_detail", 100));
		assertEquals("Rạp Phim Sao Mai", text(b, R.id.tvTitleIntroMerchantDetail));
		assertEquals("From 18h00 - 21h00", text(b, R.id.tvTimeRangeNextPromotion));
	}

	@Test
	public void commentedPhotosAddToTheCountAndRetryReloadsTheDetails() throws Exception {
		DetailsActivity a = openFromList(1);
		// Fakes a returned result that reports one more commented photo, with request code 200;
		// the count goes from 6 to 6 + 1 = 7.
		a.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("total_image", 1));
		assertEquals("7", text(a, R.id.tvNumHinhAnhCTSP));

		a.refreshData();
		// A second get-merchant-detail request shows refreshData reloads rather than reusing the
		// first result.
		await(() -> Backend.requests("/product/service/get-merchant-detail").size() == 2 ? a : null);
	}

	@Test
	public void likeAndLikedState() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		DetailsActivity a = openFromList(1);
		// Before the tap the icon is the plain thumb, not the liked one.
		assertEquals(R.drawable.ic_thumb_up_black, image(a, R.id.ivActionLike));
		click(a, R.id.linearActionLike);
		await(() -> "3".equals(text(a, R.id.tvNumThichCTSP)) ? a : null);
		// The like request must name merchant 1 as its resource_id.
		assertEquals("1", Backend.last("/user/like/post-like").get("resource_id"));

		// A fresh screen for the same merchant must show the liked icon, so that state comes from
		// the backend and not from the first screen.
		DetailsActivity again = openFromList(1);
		await(() -> image(again, R.id.ivActionLike) == R.drawable.ic_thumb_up_black_48dp_liked ? again : null);
	}

	@Test
	public void favouriteAndFavouriteState() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		DetailsActivity a = openFromList(1);
		click(a, R.id.linearActionFavorite);
		await(() -> "2".equals(text(a, R.id.tvNumYeuThichCTSP)) ? a : null);
		assertEquals(R.drawable.ic_favorite_orange_48dp, image(a, R.id.ivActionFavorite));

		DetailsActivity again = openFromList(1);
		await(() -> image(again, R.id.ivActionFavorite) == R.drawable.ic_favorite_orange_48dp ? again : null);
	}

	@Test
	public void voucherCodeWhileActiveOnly() throws Exception {
		TestHost.signIn("an@example.com", "secret1");
		DetailsActivity a = openFromList(1);
		// isShown is true only when the view and all its ancestors are visible, so this checks the
		// button is on screen.
		assertTrue(a.findViewById(R.id.btnGetVoucherCodeResDetail).isShown());
		click(a, R.id.btnGetVoucherCodeResDetail);
		// Waiting on the text covers the request that fetches the code; merchant 1's codes start
		// with this prefix.
		await(() -> text(a, R.id.tvVoucherCode).startsWith("MV1-1-") ? a : null);
		assertTrue(a.findViewById(R.id.tvVoucherCode).isShown());
		assertTrue(!a.findViewById(R.id.btnGetVoucherCodeResDetail).isShown());

		// Rạp Phim Sao Mai's window today is over
		DetailsActivity b = open(new Intent().putExtra("Pro_ID", 8));
		// For merchant 8 the button stays hidden and the finished-merchant string is shown in its
		// place.
		assertTrue(!b.findViewById(R.id.btnGetVoucherCodeResDetail).isShown());
		assertTrue(texts(b.getWindow().getDecorView()).contains(b.getString(R.string.text_merchant_finish)));
	}

	@Test
	public void helpShowsTheMerchantHelp() throws Exception {
		DetailsActivity a = openFromList(1);
		// The tap has to come back while the backend is held, so fetching the help must not block
		// the main thread.
		assertTrue(TestHost.tapReturnsWhileBackendWaits(() -> click(a, R.id.lLayoutDetailHelp)));
		Dialog d = await(() -> ShadowDialog.getLatestDialog());
		ListView list = (ListView) d.findViewById(R.id.listItem);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 of the three help items is checked by its text.
		assertEquals("Đưa mã cho nhân viên khi thanh toán.", text(list.getAdapter().getView(1, null, list), R.id.tvItemText));
	}

	@Test
	public void reportWrongInfo() throws Exception {
		DetailsActivity a = openFromList(1);
		click(a, R.id.layoutReportMerchant);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.listItem);
		// The report reasons arrive asynchronously, so the test waits for the adapter before
		// picking position 1, which is sent as report_id "2".
		await(() -> list.getAdapter());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		((EditText) d.findViewById(R.id.custom_dialog_report_txtComment)).setText("Số mới");
		d.findViewById(R.id.okButton).performClick();
		Backend.Req sent = await(() -> Backend.last("/product/service/post-report"));
		assertEquals("2", sent.get("report_id"));
		assertEquals("Số mới", sent.get("comment"));
		// The dialog closes only after the post, and then the success toast is checked.
		await(() -> d.isShowing() ? null : d);
		assertEquals(a.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callHotlinePartnerAppShareAndBranchMap() throws Exception {
		// Merchant 5 carries the phone number, partner app and branch list used below.
		DetailsActivity a = openFromList(5);
		click(a, R.id.lLayoutGroupPhoneNumber);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// trim() drops any trailing whitespace the dial URI carries from the number.
		assertEquals("tel:028 3800 0005", call.getData().toString().trim());
		click(a, R.id.lLayoutPhoneContact);
		assertEquals("tel:1900 1234", shadowOf(a).getNextStartedActivity().getData().toString());
		assertTrue(a.findViewById(R.id.btnDownloadApp).isShown());
		click(a, R.id.btnDownloadApp);
		assertEquals("http://partner.example/app", shadowOf(a).getNextStartedActivity().getData().toString());
		click(a, R.id.linearActionShare);
		// The share action starts a chooser; the real share intent, holding the store link, is in
		// its EXTRA_INTENT.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=vn.solvotia.mobivip", share.getStringExtra(Intent.EXTRA_TEXT));

		ListView branches = (ListView) a.findViewById(R.id.lvAddressList);
		branches.getAdapter().getView(1, null, branches).performClick();
		// The branch row starts the map through the application context, so its intent is read
		// from the application's shadow, not the activity's.
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NearByActivity.class.getName(), map.getComponent().getClassName());
		Restaurant branch = map.getParcelableExtra("Restaurant");
		assertEquals("55 Lê Lợi, Quận 7", branch.getAddress());
		// The branch sent to the map carries its own address and coordinates, not the merchant's.
		assertEquals(10.733, branch.getLatitude(), 1e-9);
	}

	@Test
	public void whoLikedAndFavouritedToTheirProfile() throws Exception {
		DetailsActivity a = openFromList(1);
		click(a, R.id.linear_layout_view_like);
		Intent likes = shadowOf(a).getNextStartedActivity();
		// Robolectric only records the started intent, so the test builds LikeListActivity from
		// it.
		LikeListActivity l = Robolectric.buildActivity(LikeListActivity.class, likes).setup().get();
		ListView lv = await(() -> {
			ListView v = (ListView) l.findViewById(R.id.lvLikeUser);
			return v.getAdapter() != null && v.getAdapter().getCount() == 2 ? v : null;
		});
		// Tapping the second liker opens that user's profile, id 3.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent profile = shadowOf(l).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", ((User) profile.getParcelableExtra("User")).getId());

		click(a, R.id.linear_layout_view_favorite);
		FavoriteListActivity f = Robolectric.buildActivity(FavoriteListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView fv = await(() -> {
			ListView v = (ListView) f.findViewById(R.id.lvFavoriteUser);
			return v.getAdapter() != null && v.getAdapter().getCount() == 1 ? v : null;
		});
		// The single favouriter is at position 0 and has id 2.
		fv.performItemClick(fv.getAdapter().getView(0, null, fv), 0, 0);
		assertEquals("2", ((User) shadowOf(f).getNextStartedActivity().getParcelableExtra("User")).getId());
	}
}
