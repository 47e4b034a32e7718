/*
 * Drives MerchantConfirmActivity with the extras its callers pass, a merchant's code or an event's
 * code row. It then walks the branch-key entry, the price dialog and the result dialog. The setup
 * signs a user in after the splash. merchantWithCode and the event test obtain codes through the
 * app's own Request class against the test backend before any screen opens. confirm fills the form
 * and presses confirm, and shown/await poll for the next dialog. Each test checks the purchase
 * request the backend records and what the activity returns or starts afterwards.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;

/** The merchant confirms a shown voucher code (MerchantConfirmActivity), as its callers open it. */
@RunWith(RobolectricTestRunner.class)
public class MerchantConfirmTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh host, past the splash and signed in, before any code is
		// requested.
		TestHost.prepare();
		TestHost.afterSplash();
		TestHost.signIn("an@example.com", "secret1");
	}

	/** What DetailsActivity holds after "get code" (DetailsTest's voucher-code test): the merchant with its code set. */
	private static Restaurant merchantWithCode(int id, boolean picture) throws Exception {
		// Requests a code for the merchant with resource_type 1 and fetches the merchant's
		// details. Removing mpicture gives a merchant without a picture. The code object is then
		// set on the parsed Restaurant.
		JSONObject code = new JSONObject(post("http://api.shop.example/product/service/get-voucher-code/",
				"resource_id", "" + id, "resource_type", "1")).getJSONObject("code");
		JSONObject m = new JSONObject(new Request(Const.getMerchantDetailsByIdURL(id)).getResponse()).getJSONObject("merchants");
		if (!picture)
			m.remove("mpicture");
		Restaurant r = Restaurant.valueOf(m);
		r.setVoucherCode(Restaurant.VoucherCode.getVoucherCode(code));
		return r;
	}

	private static String post(String url, String... kv) {
		// Arguments are taken as key, value pairs. For example, "event_id", "3", "more_field_2",
		// "903" becomes two pairs. An odd count fails with an ArrayIndexOutOfBoundsException on
		// the last key.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new Request().postData(url, p);
	}

	/** DetailsActivity's long press on the shown code. */
	private static MerchantConfirmActivity open(Restaurant r) {
		// Passes the merchant and its code but no QrCode_Pos.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MerchantConfirmActivity.class);
		i.putExtra("Restaurant", r);
		i.putExtra("QrCode", r.getVoucherCode());
		return Robolectric.buildActivity(MerchantConfirmActivity.class, i).setup().get();
	}

	private static void confirm(Activity a, String key, String price) {
		((EditText) a.findViewById(R.id.etMerchantBranchKey)).setText(key);
		// A null price leaves the price field untouched, as the event-code test does.
		if (price != null)
			((EditText) a.findViewById(R.id.etPrice)).setText(price);
		a.findViewById(R.id.btnMerchantConfirm).performClick();
	}

	/** The latest dialog if it is shown and holds view id, else null. */
	private static Dialog shown(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is showing and contains the given view, so await keeps
		// polling through earlier or other dialogs.
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void restaurantCodeIsPurchasedAtPriceConfirmedThenSurveyIsPosted() throws Exception {
		MerchantConfirmActivity a = open(merchantWithCode(1, true));
		confirm(a, "CN11", "12500000");

		Dialog priceDialog = await(() -> shown(R.id.tvFinalPrice));
		// The dialog shows 10,000,000 as the final price and 2,500,000 off, a fifth of the
		// 12,500,000 entered.
		assertEquals("10,000,000", text(priceDialog, R.id.tvFinalPrice));
		assertEquals("- 2,500,000", text(priceDialog, R.id.tvPriceDiscount));
		priceDialog.findViewById(R.id.btnMerchantConfirm).performClick();

		// The purchase request is recorded before the result dialog is looked for.
		Dialog done = await(() -> Backend.last("/product/service/purcharse") != null ? shown(R.id.tvDialogMessage) : null);
		assertEquals("Xác nhận sử dụng mã ưu đãi thành công", text(done, R.id.tvDialogMessage));
		Backend.Req bought = Backend.last("/product/service/purcharse");
		// The purchase posts the price as entered, not the final price shown.
		assertEquals("12500000", bought.param("price"));
		assertEquals("CN11", bought.param("branch_key"));

		done.findViewById(R.id.btnDialogOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// A code opened without a row position returns -1. The default of 0 would show if the
		// extra were missing.
		assertEquals(-1, shadowOf(a).getResultIntent().getIntExtra("QrCode_Pos", 0));
		Intent survey = shadowOf(a).getNextStartedActivity();
		assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());

		SurveyActivity s = Robolectric.buildActivity(SurveyActivity.class, survey).setup().get();
		s.findViewById(R.id.radiobt1a).performClick();
		s.findViewById(R.id.okButton).performClick();
		Backend.Req posted = await(() -> Backend.last("/user/survey/post-survey"));
		assertEquals("1", posted.param("pro_id"));
		// After radiobt1a is chosen, the answer must hold key "1" with value "1". The message
		// shows the whole answer if not.
		assertTrue(posted.param("answer"), posted.param("answer").contains("\"1\":\"1\""));
	}

	@Test
	public void mbsCodeRowIsPurchasedWithItsModelAndItsRowMarked() throws Exception {
		// Registers for event 3 and requests its code with resource_type 2 and selected_model 2.
		// The event detail then lists that code as row 0.
		post("http://api.shop.example/product/service/register-event/", "event_id", "3", "more_field_2", "903");
		post("http://api.shop.example/product/service/get-voucher-code/", "resource_id", "3", "resource_type", "2", "selected_model", "2");
		EventItem event = EventItem.getEventDetail(new JSONObject(
				new Request("http://api.shop.example/product/service/get-event-detail/id/3").getResponse()));
		// MbsVoucherCodeAdapter's long press on row 0
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MerchantConfirmActivity.class);
		i.putExtra("Event", event);
		i.putExtra("QrCode", event.getVoucherCodeList().get(0));
		i.putExtra("QrCode_Pos", 0);
		MerchantConfirmActivity a = Robolectric.buildActivity(MerchantConfirmActivity.class, i).setup().get();
		// The product field fills after the screen loads the chosen model, so confirm waits for
		// it.
		await(() -> ((TextView) a.findViewById(R.id.tvProductSelected)).getText().length() > 0 ? true : null);
		confirm(a, "EV3", null);

		Dialog priceDialog = await(() -> shown(R.id.tvFinalPrice));
		// The price dialog names the model. The purchase posts the model's price and its name as
		// more_field, although no price was typed.
		assertEquals("Zeta X1 Pro", text(priceDialog, R.id.tvPhoneModel));
		priceDialog.findViewById(R.id.btnMerchantConfirm).performClick();
		Dialog done = await(() -> Backend.last("/product/service/purcharse") != null ? shown(R.id.tvDialogMessage) : null);
		Backend.Req bought = Backend.last("/product/service/purcharse");
		assertEquals("8990000", bought.param("price"));
		assertEquals("Zeta X1 Pro", bought.param("more_field"));
		done.findViewById(R.id.btnDialogOk).performClick();
		// The row position 0 passed in comes back, so the caller can mark that row.
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("QrCode_Pos", -1));
		// An event code starts no survey.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongBranchKeyIsRefusedWithTheBackendsReason() throws Exception {
		// a merchant without a picture opens too
		MerchantConfirmActivity a = open(merchantWithCode(1, false));
		// A branch key other than the merchant's is refused at the pre-purchase step. The dialog
		// shows the backend's message and no purchase request is made.
		confirm(a, "CN21", "500000");
		Dialog refused = await(() -> Backend.last("/product/service/pre-purcharse") != null ? shown(R.id.tvDialogMessage) : null);
		assertEquals("Mã chi nhánh không đúng", text(refused, R.id.tvDialogMessage));
		assertNull(Backend.last("/product/service/purcharse"));
	}
}
