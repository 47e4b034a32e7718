/*
 * Shows a title-less, full-screen notice window by building and driving an inner Dialog (mDialog)
 * instead of the Dialog this class extends, so show, hide and dismiss are forwarded to that inner
 * dialog. init runs from the constructor, so the title, message, icon and button views are found
 * before any setter can use them. Both buttons start hidden and only appear when a click listener
 * is attached. The listener and setDialog... methods return this for chaining, e.g. listener,
 * title, message, then show(). Listeners receive this wrapper, so calling dismiss() on the
 * DialogInterface they get reaches the overridden dismiss and closes the inner dialog.
 */
package vn.solvotia.mobivip.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.solvotia.mobivip.R;

/**
 * NewApi lint is suppressed because the one newer call, RelativeLayout.LayoutParams.removeRule,
 * sits behind a version check in removeRule below.
 */
@SuppressLint("NewApi")
public class NotifyAlertDialog extends Dialog {
	/**
	 * The window that is actually displayed; the outer Dialog this class extends never gets
	 * content and is never shown here.
	 */
	Dialog			mDialog;
	Context			context;

	TextView		tvTitle;
	TextView		tvMessage;
	ImageView		ivIconDialog;

	TextView		btnOK;
	TextView		btnCancel;

	View.OnClickListener	mPositiveListener;
	View.OnClickListener	mNegativeListener;

	public enum DialogButtonPosition {
		LEFT, RIGHT
	};

	public enum DialogType {
		NOTIFY, ALERT
	};

	public NotifyAlertDialog(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void init() {
		mDialog = new Dialog(context);

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDialog.setContentView(R.layout.dialog_notify);

		// A ColorDrawable of 0 is fully transparent, so only what the dialog_notify layout draws
		// is visible around the content.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// TYPE_SYSTEM_ALERT places the window above ordinary application windows rather than tying
		// it to one activity's window.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		// The attributes are read, changed to fill the screen both ways and written back, because
		// changing the object alone does not update the window.
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);

		tvTitle = (TextView) mDialog.findViewById(R.id.tvDialogTitle);
		tvMessage = (TextView) mDialog.findViewById(R.id.tvDialogMessage);
		ivIconDialog = (ImageView) mDialog.findViewById(R.id.ivDialogIcon);
		btnOK = (TextView) mDialog.findViewById(R.id.btnDialogOk);
		btnCancel = (TextView) mDialog.findViewById(R.id.btnDialogCancel);

		// Buttons stay hidden until a listener setter makes them visible, so a dialog with no
		// listeners shows no buttons.
		btnOK.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);

		// Default icon, so a dialog built without setDialogType still has one.
		setIcon(R.drawable.ic_warning_white);
	}

	public NotifyAlertDialog setDialogTitle(CharSequence title) {
		this.setTitle(title);
		return this;
	}

	public NotifyAlertDialog setDialogMessage(CharSequence message) {
		this.setMessage(message);
		return this;
	}

	public NotifyAlertDialog setPositiveClickListener(final DialogInterface.OnClickListener listener) {
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(NotifyAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
		btnOK.setVisibility(View.VISIBLE);
		return this;
	}

	public NotifyAlertDialog setPositiveClickListener(CharSequence positiveTitle, final DialogInterface.OnClickListener listener) {
		btnOK.setText(positiveTitle);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(NotifyAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
		btnOK.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * A null listener hides the cancel button and a non-null one shows it, unlike the titled
	 * overload, which always shows it.
	 */
	public NotifyAlertDialog setNegativeClickListener(final DialogInterface.OnClickListener listener) {
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(NotifyAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		btnCancel.setVisibility(listener != null ? View.VISIBLE : View.GONE);
		return this;
	}

	public NotifyAlertDialog setNegativeClickListener(CharSequence negativeTitle, final DialogInterface.OnClickListener listener) {
		btnCancel.setText(negativeTitle);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(NotifyAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		btnCancel.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Every branch, including default, sets the same warning icon, so the chosen type does not
	 * change what is shown.
	 */
	public NotifyAlertDialog setDialogType(DialogType type) {
		switch (type) {
			case NOTIFY:
				this.setIcon(R.drawable.ic_warning_white);
				break;
			case ALERT:
				this.setIcon(R.drawable.ic_warning_white);
				break;
			default:
				this.setIcon(R.drawable.ic_warning_white);
				break;
		}
		return this;
	}

	/**
	 * Puts OK on the side named by pos and Cancel on the other side, with default treated like
	 * LEFT. The opposite rule is removed each time, because a RelativeLayout child that holds both
	 * ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT is stretched across its parent.
	 */
	public NotifyAlertDialog setDialogType(DialogType type, DialogButtonPosition pos) {
		switch (type) {
			case NOTIFY:
				this.setIcon(R.drawable.ic_warning_white);
				break;
			case ALERT:
				this.setIcon(R.drawable.ic_warning_white);
				break;
			default:
				this.setIcon(R.drawable.ic_warning_white);
				break;
		}
		// The casts require the buttons' parent in dialog_notify to be a RelativeLayout.
		RelativeLayout.LayoutParams btnOKParams = (RelativeLayout.LayoutParams) btnOK.getLayoutParams();
		RelativeLayout.LayoutParams btnCancelParams = (RelativeLayout.LayoutParams) btnCancel.getLayoutParams();
		switch (pos) {
			case LEFT:
				btnOKParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				this.removeRule(btnOKParams, RelativeLayout.ALIGN_PARENT_RIGHT);

				btnCancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				this.removeRule(btnCancelParams, RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case RIGHT:
				btnOKParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				this.removeRule(btnOKParams, RelativeLayout.ALIGN_PARENT_LEFT);

				btnCancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				this.removeRule(btnCancelParams, RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			default:
				btnOKParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				this.removeRule(btnOKParams, RelativeLayout.ALIGN_PARENT_RIGHT);

				btnCancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				this.removeRule(btnCancelParams, RelativeLayout.ALIGN_PARENT_LEFT);
				break;
		}

		// Setting the params back makes each button lay itself out again with the new rules.
		btnOK.setLayoutParams(btnOKParams);
		btnCancel.setLayoutParams(btnCancelParams);
		return this;
	}

	/**
	 * removeRule only exists from API 17 (JELLY_BEAN_MR1). On older versions, addRule(rule, 0)
	 * clears the verb instead, since 0 means no anchor.
	 */
	private void removeRule(RelativeLayout.LayoutParams params, int rule) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			params.removeRule(rule);
		} else {
			params.addRule(rule, 0);
		}
	}

	/**
	 * Writes to the layout's own title view, because the inner dialog's framework title bar is
	 * turned off by FEATURE_NO_TITLE.
	 */
	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	public void setMessage(CharSequence message) {
		tvMessage.setText(message);
	}

	public void setIcon(int icon) {
		ivIconDialog.setImageResource(icon);
	}

	/**
	 * Forwards to the inner dialog; calling super.show() would display the empty outer Dialog
	 * instead.
	 */
	@Override
	public void show() {
		mDialog.show();
	}

	@Override
	public void hide() {
		mDialog.hide();
	}

	@Override
	public void dismiss() {
		mDialog.dismiss();
	}
}
