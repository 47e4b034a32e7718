/*
 * Shows a popup whose body is the web page at the Popup model's content URL, inside an inner
 * Dialog that show and dismiss forward to. The WebView's touch listener makes the whole page a
 * single tap target. A press sends an analytics event to the app tracker, opens the popup's action
 * URL through an ACTION_VIEW intent and closes the dialog, while a release only closes it. The
 * close icon dismisses without tracking anything. The context must be an Activity whose
 * application is a GlobalApplication, because the tracker lookup casts it to both.
 */
package vn.solvotia.mobivip.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.Popup;
import vn.solvotia.mobivip.util.GlobalApplication;

public class PopupDialog extends Dialog {
	String				TAG	= "PopupDialog";

	Dialog				popupDialog;
	Popup				popup;
	Context				context;

	WebView				wvPopupContent;
	ImageView			ivClosePopup;
	WebSettings			ws;
	Tracker				tracker;

	public PopupDialog(Context context, Popup popup) {
		super(context);
		this.popup = popup;
		this.context = context;
		initDialog();
	}

	private void initDialog() {
		popupDialog = new Dialog(context);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = popupDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupDialog.setContentView(R.layout.dialog_popup);
		ivClosePopup = (ImageView) popupDialog.findViewById(R.id.ivClosePopup);

		wvPopupContent = (WebView) popupDialog.findViewById(R.id.webViewPopupContent);

		ws = wvPopupContent.getSettings();
		// JavaScript and DOM storage are enabled so the loaded page can run scripts and use web
		// storage.
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);

		wvPopupContent.loadUrl(popup.getContentUrl());

		// The constructor's context must be an Activity of this app; any other context makes these
		// casts throw ClassCastException.
		tracker = ((GlobalApplication) ((Activity) context).getApplication()).getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(TAG);

		ivClosePopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});

		// Returning true consumes every touch, so the WebView never scrolls or follows links
		// itself, and all interaction goes through this handler.
		wvPopupContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "MotionEvent.ACTION_DOWN");
					tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Click Popup").setLabel("MBS Grateful").setValue(0).build());

					tracker.enableAdvertisingIdCollection(true);

					String actionUrl = popup.getActionUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The extra tells the receiving activity that it was opened from this popup.
					intent.putExtra("start_from_dialog", true);
					intent.setData(Uri.parse(actionUrl));
					// The target is started in a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(intent);
					if (popupDialog != null && popupDialog.isShowing()) {
						popupDialog.dismiss();
					}
				} else {
					// Once ACTION_DOWN has already dismissed the dialog, isShowing is false here,
					// so the release does not dismiss it a second time.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.d(TAG, "MotionEvent.ACTION_UP");
						if (popupDialog != null && popupDialog.isShowing()) {
							popupDialog.dismiss();
						}
					}
				}
				return true;
			}
		});
	}

	@Override
	public void show() {
		popupDialog.show();
	}

	@Override
	public void dismiss() {
		popupDialog.dismiss();
	}

}
