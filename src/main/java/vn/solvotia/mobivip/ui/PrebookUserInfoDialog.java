/*
 * Shows a prebook customer's details in a borderless, full-width dialog, or a no-data notice when
 * no item is given. The constructor builds and fills a separate inner Dialog, while this outer
 * Dialog gets no content of its own. show() shows only the inner one, and each button dismisses
 * that same inner dialog.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.PrebookResultItem;

public class PrebookUserInfoDialog extends Dialog {

	Dialog dialog;
	Context context;
	PrebookResultItem prebookUserInfo;
	public PrebookUserInfoDialog(Context context) {
		this(context, null);
	}
	/**
	 * A null item picks the no-data layout. Otherwise each of the ten text fields takes one item
	 * value as returned, and the age field receives the birthday value.
	 */
	public PrebookUserInfoDialog(Context context,
			PrebookResultItem _prebookUserInfo) {
		super(context);
		this.prebookUserInfo = _prebookUserInfo;
		this.context = context;
		dialog = new Dialog(this.context);
		// The title feature has to be requested before setContentView adds content, or Android
		// throws. The window settings here hold for whichever layout follows.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		// Colour 0 is fully transparent, so only the layout's own background shows. FILL_PARENT
		// makes the width span the screen, while the height follows the content.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (prebookUserInfo != null) {
			dialog.setContentView(R.layout.dialog_prebook_user_info);
			TextView tvUserName = (TextView) dialog
					.findViewById(R.id.tvPrebookUserName);
			TextView tvPhone = (TextView) dialog
					.findViewById(R.id.tvPrebookUserPhone);

			TextView tvProvince = (TextView) dialog
					.findViewById(R.id.tvPrebookUserProvince);
			TextView tvSex = (TextView) dialog
					.findViewById(R.id.tvPrebookUserSex);
			TextView tvAge = (TextView) dialog
					.findViewById(R.id.tvPrebookUserAge);

			TextView tvJob = (TextView) dialog
					.findViewById(R.id.tvPrebookUserJob);
			TextView tvUserId = (TextView) dialog
					.findViewById(R.id.tvPrebookUserIdCard);
			TextView tvDiscount = (TextView) dialog
					.findViewById(R.id.tvPrebookUserDiscount);

			TextView tvEmail = (TextView) dialog
					.findViewById(R.id.tvPrebookUserMail);
			TextView tvProduct = (TextView) dialog
					.findViewById(R.id.tvPrebookUserModel);

			tvUserName.setText(prebookUserInfo.getUserName());
			tvPhone.setText(prebookUserInfo.getPhone());
			tvProvince.setText(prebookUserInfo.getProvince());
			tvSex.setText(prebookUserInfo.getSex());
			tvAge.setText(prebookUserInfo.getBirthday());
			tvJob.setText(prebookUserInfo.getJob());
			tvUserId.setText(prebookUserInfo.getIdCard());
			// The percent sign is appended to the discount's string form, so a value of 15 reads
			// 15%.
			tvDiscount.setText(prebookUserInfo.getDiscount() + "%");
			tvEmail.setText(prebookUserInfo.getEmail());
			tvProduct.setText(prebookUserInfo.getModel());

			dialog.findViewById(R.id.btnCodeConfirm).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		} else {
			dialog.setContentView(R.layout.dialog_prebook_user_info_no_data);
			dialog.findViewById(R.id.btnClose).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}

	}

	/**
	 * Shows the inner dialog built in the constructor; the outer Dialog itself is never shown
	 * here.
	 */
	@Override
	public void show() {
		dialog.show();
	}

}
