package vn.solvotia.mobivip.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;

/**
 * Shows the account of the given user (e-mail and member group). OK answers onResult(true), cancel
 * onResult(false); the subclass decides whether to dismiss.
 */
public abstract class AccountSettingDialog extends Dialog {

	public AccountSettingDialog(Activity activity, User user) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_account_setting);
		((TextView) findViewById(R.id.tvAccountSettingEmail)).setText(user.getEmail());
		((TextView) findViewById(R.id.tvAccountSettingGroup)).setText(user.getGroupName());
		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onResult(true);
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onResult(false);
			}
		});
	}

	public abstract void onResult(Boolean agreed);
}
