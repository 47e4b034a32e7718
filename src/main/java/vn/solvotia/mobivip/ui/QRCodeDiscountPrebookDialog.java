/*
 * Shows a fixed prebook confirmation layout in a borderless, full-width inner Dialog built by the
 * constructor. The prebook item is kept in a field, and show() shows only the inner dialog, not
 * this outer one.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.PrebookResultItem;

public class QRCodeDiscountPrebookDialog extends Dialog {

	Dialog dialog;
	PrebookResultItem prebookUserInfo;
	public QRCodeDiscountPrebookDialog(Context context) {
		this(context, null);
	}
	public QRCodeDiscountPrebookDialog(Context context,PrebookResultItem _prebookUserInfo) {
		super(context);
		this.prebookUserInfo = _prebookUserInfo;
		dialog = new Dialog(context);
		// The title feature must be requested before setContentView adds content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.dialog_qrcode_prebook_user_confirm);
	}
	@Override
	public void show() {
		dialog.show();
	}
}
