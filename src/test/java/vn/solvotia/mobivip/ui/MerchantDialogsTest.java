/*
 * Opens three merchant-facing dialogs on a SurveyActivity after the shared setup and a sign-in.
 * Each test fills the dialog's fields, clicks its buttons and checks the requests the backend
 * recorded and the message dialog shown afterwards. message reads the latest dialog's message
 * text, so each check runs only after TestHost.await has seen that message view appear.
 */
package vn.solvotia.mobivip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.activity.MerchantConfirmActivity;
import vn.solvotia.mobivip.activity.SurveyActivity;
import vn.solvotia.mobivip.model.Restaurant;

/** The merchant-side dialogs that no screen of the app opens, each opened as its own code expects. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDialogsTest {
	/**
	 * Activity the dialogs attach to, rebuilt for each test after the sign-in.
	 */
	Activity host;

	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
		TestHost.afterSplash();
		// The sign-in happens before the host activity is built, so each test starts signed in.
		TestHost.signIn("an@example.com", "secret1");
		host = Robolectric.buildActivity(SurveyActivity.class).setup().get();
	}

	private static String message() {
		// Reads whichever dialog was shown last, so it must be called once the result dialog has
		// replaced the form.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString();
	}

	@Test
	public void enterPriceDialogConfirmsTheCodeAtTheTypedPrice() throws Exception {
		// The constructor shows the dialog by itself, which is why the test reads it back from
		// ShadowDialog instead of calling show.
		new EnterPriceDialog(host, 2, "MV2-1-1001", "confirm", 21);
		Dialog form = ShadowDialog.getLatestDialog();
		// With the price left empty, OK only raises a toast asking for a price.
		form.findViewById(R.id.okButton).performClick();
		assertEquals(host.getString(R.string.text_price_empty), ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.etQrCodePrice)).setText("300000");
		form.findViewById(R.id.okButton).performClick();
		// The typed price goes out as the price parameter of the confirm request.
		assertEquals("300000", TestHost.await(() -> Backend.last("/payment/voucher-code/confirm-code-used")).param("price"));
		// The reply dialog appears only after the request finishes, so the test waits for its
		// message view before reading it.
		TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage));
		assertEquals(host.getString(R.string.success), message());
	}

	@Test
	public void merchantVerifyDialogSendsBranchUserAndPriceAndShowsTheReply() throws Exception {
		// One branch, id 21, with one user whose id 7 and email are expected to reach the form and
		// the request.
		String branches = "{\"data\":[{\"id\":21,\"address\":\"1 Lê Lợi\",\"users\":[{\"user_id\":\"7\",\"email\":\"shop@example.com\"}]}]}";
		new MerchantVerifyDialog(host, branches, "2", "MV2-1-1001", 21).show();
		Dialog form = ShadowDialog.getLatestDialog();
		// The branch user's email fills the username field.
		assertEquals("shop@example.com", ((TextView) form.findViewById(R.id.tvQrCodeUsername)).getText().toString());
		((EditText) form.findViewById(R.id.etQrCodePass)).setText("pw");
		((EditText) form.findViewById(R.id.etQrCodePrice)).setText("300000");
		form.findViewById(R.id.btnQrCodeConfirm).performClick();
		TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage));
		Backend.Req sent = Backend.last("/product/service/purchase-view-leaflet");
		// Branch and user ids come from the branches JSON given to the constructor.
		assertEquals("21", sent.param("branch_id"));
		assertEquals("7", sent.param("merchant_user_id"));
		assertEquals("Xác nhận thành công", message());

		// the same code a second time: the backend's refusal is shown
		new MerchantVerifyDialog(host, branches, "2", "MV2-1-1001", 21).show();
		form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.etQrCodePass)).setText("pw");
		((EditText) form.findViewById(R.id.etQrCodePrice)).setText("300000");
		form.findViewById(R.id.btnQrCodeConfirm).performClick();
		TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage));
		assertEquals("Mã ưu đãi đã được sử dụng", message());
	}

	@Test
	public void qrCodeDialogShowsTheCodeAndALongPressOpensTheMerchantConfirmation() throws Exception {
		Restaurant r = Restaurant.valueOf(new JSONObject("{\"id\":2,\"name\":\"Bánh Mì Huỳnh Hoa\",\"mpicture\":\"http://media.example/images/m2-picture.png\"}"));
		Restaurant.VoucherCode code = Restaurant.VoucherCode.getVoucherCode(new JSONObject("{\"code\":\"MV2-1-1001\",\"expires_time\":1893456000}"));
		// QRCodeDialog also shows itself from its constructor.
		new QRCodeDialog(host, code, r);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("MV2-1-1001", ((TextView) shown.findViewById(R.id.tvVoucherCode)).getText().toString());
		// the help opens once it has come, without the dialog waiting for it
		assertTrue(TestHost.tapReturnsWhileBackendWaits(() -> shown.findViewById(R.id.lLayoutMerchantHelp).performClick()));
		// The help dialog counts as open once the latest dialog is no longer the code dialog.
		Dialog help = TestHost.await(() -> ShadowDialog.getLatestDialog() != shown ? ShadowDialog.getLatestDialog() : null);
		assertEquals(3, ((ListView) help.findViewById(R.id.listItem)).getAdapter().getCount());
		// A long press on the code image starts MerchantConfirmActivity and passes the voucher
		// code as the QrCode extra.
		shown.findViewById(R.id.imgVoucherCode).performLongClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(MerchantConfirmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("MV2-1-1001", ((Restaurant.VoucherCode) next.getParcelableExtra("QrCode")).getCode());
	}
}
