/*
 * Wraps a separate inner Dialog that holds a spinning progress bar, with or without a message.
 * show, dismiss and isShowing all act on that inner dialog rather than on this Dialog's own
 * window.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.solvotia.mobivip.R;

public class CircularProgressDialog extends Dialog {

	Context context;
	String message;
	Animation rotateAnimation;
	Dialog dialog;
	TextView tvProgressMessage;
	ProgressBar progressBar;

	public CircularProgressDialog(Context context, String message) {
		super(context);
		this.context = context;
		this.message = message;
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		init();
	}

	private void init() {
		// A null or empty message selects the layout without text, and that variant cannot be
		// closed by touching outside it. Any other message uses the message layout and sets its
		// text.
		if (message == null || message.equals(null) || message.equals("")) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_circular_progress_without_message);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(false);
			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBarLoadingWithoutMessage);
			progressBar.setAnimation(rotateAnimation);
		} else {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_circular_progress);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBarLoading);
			progressBar.setAnimation(rotateAnimation);
			tvProgressMessage = (TextView) dialog.findViewById(R.id.tvProgressMessage);
			tvProgressMessage.setText(message);
		}
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Does nothing when the inner dialog is not showing.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	/**
	 * Reports the inner dialog's state, not this one's.
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}
}
