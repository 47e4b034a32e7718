/*
 * Shows a voucher's QR code for either a merchant or an event, with that place's name, address and
 * picture and a live countdown until the code expires. A constructor stores the target and calls
 * initDialog, which builds an inner Dialog and wires its help, scan and long-press actions.
 * Through initForMerchant or initForEvent it then fills the views, starts the countdown and shows
 * the dialog, so the dialog appears during construction. The countdown keeps voucherCodeLeftTime
 * current and closes the dialog when it finishes, and closing by any path cancels the countdown. A
 * long press hands the code and its remaining time to the merchant confirmation screen.
 */
package vn.solvotia.mobivip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.DetailsActivity;
import vn.solvotia.mobivip.activity.EventDetailsActivity;
import vn.solvotia.mobivip.activity.MerchantConfirmActivity;
import vn.solvotia.mobivip.loader.HelpAsyncTask;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.UIUtils;

public class QRCodeDialog extends Dialog {

	String TAG = "QRCodeDialog";
	boolean mIsNeedShow = true;
	Restaurant.VoucherCode mVoucherCode;

	private TextView tvVoucherCode, tvMerchantName, tvMerchantAddress;
	private ImageView imgVoucherCode, ivResPanel;
	LinearLayout lLayoutHelp;
	private Dialog dialogVoucherCode;
	Context context;
	EventItem event;
	int heightScreen;

	TextView tvVoucherTimeLeft;
	long startTime;
	QRCodeTimeCountDown countDown;
	int minute, second;
	boolean isCountDown;
	/**
	 * Milliseconds left as of the last countdown tick. It stays 0 until the first tick runs and is
	 * copied into the voucher on a long press.
	 */
	double voucherCodeLeftTime;
	Restaurant restaurant;
	ArrayList<String> helpContent;
	AlertDialog.Builder alertbox;
	NotifyAlertDialog notiDialog;

	/**
	 * The context is cast to Activity to read the display height, so it must be an Activity. For
	 * the scan button to work it must also be an EventDetailsActivity.
	 */
	public QRCodeDialog(Context context,
			Restaurant.VoucherCode voucherCode, EventItem _event) {
		super(context);
		this.context = context;
		this.mVoucherCode = voucherCode;
		this.event = _event;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		heightScreen = displaymetrics.heightPixels;
		initDialog();
	}

	/**
	 * The context must be an Activity for the display cast. For the scan button it must also be a
	 * DetailsActivity.
	 */
	public QRCodeDialog(Context context,
			Restaurant.VoucherCode voucherCode, Restaurant _restaurant) {
		super(context);
		this.context = context;
		this.mVoucherCode = voucherCode;
		this.restaurant = _restaurant;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		heightScreen = displaymetrics.heightPixels;
		initDialog();
	}

	/**
	 * Shows only the inner dialog, and only if it is not already showing, so the call made while
	 * building and a later call from the owner open it once.
	 */
	@Override
	public void show() {
		if (dialogVoucherCode != null) {
			if (!dialogVoucherCode.isShowing()) {
				dialogVoucherCode.show();
			}
		}

	}

	private void initDialog() {
		Log.d(TAG, "initDialog");
		// All content lives in this inner dialog; the outer Dialog that this class extends is
		// never given a layout.
		dialogVoucherCode = new Dialog(context);
		dialogVoucherCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogVoucherCode.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogVoucherCode.getWindow().setGravity(Gravity.CENTER);
		dialogVoucherCode.setContentView(R.layout.dialog_merchant_voucher_code);
		// However the code is closed, its countdown stops with it.
		dialogVoucherCode.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (countDown != null) {
					countDown.cancel();
				}
			}
		});

		tvVoucherCode = (TextView) dialogVoucherCode
				.findViewById(R.id.tvVoucherCode);
		tvMerchantName = (TextView) dialogVoucherCode
				.findViewById(R.id.tvTopMerchantName);
		tvMerchantAddress = (TextView) dialogVoucherCode
				.findViewById(R.id.tvTopMerchantAddress);
		imgVoucherCode = (ImageView) dialogVoucherCode
				.findViewById(R.id.imgVoucherCode);
		ivResPanel = (ImageView) dialogVoucherCode
				.findViewById(R.id.ivTopResPanel);
		lLayoutHelp = (LinearLayout) dialogVoucherCode
				.findViewById(R.id.lLayoutMerchantHelp);
		helpContent = new ArrayList<String>();

		lLayoutHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Help text is fetched only while the list is empty, in the background; once it has
				// come the tap is repeated to open it, if this dialog is still shown. On failure the
				// list stays empty and no help dialog opens.
				if (helpContent.size() == 0) {
					try {
						HelpAsyncTask.loadThenTap(context, helpContent, v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.d(TAG, "helpContent Size: " + helpContent.size());

				if (helpContent.size() > 0) {
					UIUtils.tmpDisableClickOnView(lLayoutHelp, 1000);
					HelpDialog helpDialog = new HelpDialog(context, helpContent);
					helpDialog.show();
				}
			}
		});

		tvMerchantName.setShadowLayer(2, 0, 1, Color.parseColor("#AA212121"));
		tvMerchantAddress
				.setShadowLayer(2, 0, 1, Color.parseColor("#AA212121"));
		// Only one of event and restaurant is set, depending on the constructor used. The voucher
		// is copied into that model first because the init methods and the long-press handler read
		// it back from there. An exception in either init method is only logged, which leaves the
		// dialog partly filled and possibly not shown.
		if (event != null) {
			try {
				event.setVoucherCode(mVoucherCode);
				initForEvent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (restaurant != null) {
			try {
				restaurant.setVoucherCode(mVoucherCode);
				initForMerchant();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		alertbox = new AlertDialog.Builder(context);
		alertbox.setCancelable(false);
		alertbox.setPositiveButton(R.string.text_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});

		// A long press overwrites both the expire time and the left time of the voucher with the
		// remaining milliseconds, e.g. 90000.0 with a minute and a half left. It passes the model
		// and the code as extras, then closes this dialog, which also stops the countdown.
		// Returning true consumes the press, so no click follows.
		imgVoucherCode.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context,
						MerchantConfirmActivity.class);
				if (restaurant != null) {
					Restaurant.VoucherCode voucherCode = restaurant.getVoucherCode();
					voucherCode.setExpireTime(voucherCodeLeftTime);
					voucherCode.setLeftTime(voucherCodeLeftTime);
					restaurant.setVoucherCode(voucherCode);
					intent.putExtra("Restaurant", restaurant);
					intent.putExtra("QrCode", restaurant.getVoucherCode());
				} else if (event != null) {
					Restaurant.VoucherCode voucherCode = event.getVoucherCode();
					voucherCode.setLeftTime(voucherCodeLeftTime);
					voucherCode.setExpireTime(voucherCodeLeftTime);
					event.setVoucherCode(voucherCode);
					intent.putExtra("Event", event);
					intent.putExtra("QrCode", event.getVoucherCode());
				}
				context.startActivity(intent);
				dialogVoucherCode.dismiss();
				return true;
			}
		});
	}

	/**
	 * Fills the merchant view with the panel image, name, address, a cropped QR image, the code
	 * text and the countdown, then shows the dialog.
	 */
	private void initForMerchant() {
		ImageLoader.getInstance().displayImage(restaurant.getmPicture().toString(),
				ivResPanel, ImageLoadOption.options);

		tvVoucherTimeLeft = (TextView) dialogVoucherCode
				.findViewById(R.id.tvVoucherTimeLeft);
		Button btnScanQRCode = (Button) dialogVoucherCode
				.findViewById(R.id.btnScanQRCode);

		tvMerchantName.setText(restaurant.getName());
		tvMerchantAddress.setText(restaurant.getAddress());

		btnScanQRCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent(
						"com.google.zxing.client.android.SCAN");
				// The ZXing scanner is started from the host activity with request code 100, so
				// its result reaches that activity's onActivityResult, not this dialog.
				localIntent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
				((DetailsActivity) context).startActivityForResult(
						localIntent, 100);
			}
		});

		// Two crops trim the generated bitmap's margins. For a 500 px width the padding is 50, so
		// bmpWidth becomes 450. The first crop takes 450 px starting at x 45, and the second keeps
		// the first 405 px of that, which is source columns 45 to 449. The height is cut the same
		// way.
		Bitmap bmp = Const.createQRCode(restaurant.getVoucherCode().getCode());
		int bmpWidth = bmp.getWidth();
		int paddingWidth = bmpWidth / 10;
		bmpWidth = bmpWidth - paddingWidth;
		int bmpHeight = bmp.getHeight();
		int paddingHeight = bmpHeight / 10;
		bmpHeight = bmpHeight - paddingHeight;
		Bitmap qrCodeCropedBitmap = Bitmap.createBitmap(bmp, bmpWidth / 10,
				bmpHeight / 10, bmpWidth, bmpHeight);
		qrCodeCropedBitmap = Bitmap.createBitmap(qrCodeCropedBitmap, 0, 0,
				bmpWidth - bmpWidth / 10, bmpHeight - bmpHeight / 10);
		if (qrCodeCropedBitmap != null) {
			imgVoucherCode.setImageBitmap(qrCodeCropedBitmap);
		}
		tvVoucherCode.setText(restaurant.getVoucherCode().getCode());

		// Now is taken in whole seconds and subtracted from the expiry time, so a code expiring
		// 150 s from now gives startTime 150 and a 150000 ms timer that ticks each second. Any
		// earlier timer is cancelled before the new one replaces it, so only one timer updates the
		// label.
		Calendar c = Calendar.getInstance();
		Date now = c.getTime();
		long timestampNow = now.getTime() / 1000;
		startTime = (long) (restaurant.getVoucherCode().getExpireTime() - timestampNow);
		if (countDown != null) {
			countDown.cancel();
		}
		countDown = new QRCodeTimeCountDown(startTime * 1000, 1000);
		isCountDown = true;
		countDown.start();
		show();
	}

	/**
	 * Follows the same steps as initForMerchant for an event, except the QR bitmap is drawn
	 * uncropped and is skipped when the code is null.
	 */
	private void initForEvent() {
		if (event.getVoucherCode().getCode() != null) {
			Bitmap bmp = Const
					.createQRCode(event.getVoucherCode().getCode());
			if (bmp != null) {
				imgVoucherCode.setImageBitmap(bmp);
			}
		}

		ImageLoader.getInstance().displayImage(event.getImage().toString(),
				ivResPanel, ImageLoadOption.options);

		tvVoucherTimeLeft = (TextView) dialogVoucherCode
				.findViewById(R.id.tvVoucherTimeLeft);
		Button btnScanQRCode = (Button) dialogVoucherCode
				.findViewById(R.id.btnScanQRCode);

		tvMerchantName.setText(event.getName());
		tvMerchantAddress.setText(event.getAddress());

		btnScanQRCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent(
						"com.google.zxing.client.android.SCAN");
				localIntent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
				((EventDetailsActivity) context).startActivityForResult(
						localIntent, 100);
			}
		});

		tvVoucherCode.setText(event.getVoucherCode().getCode());

		Calendar c = Calendar.getInstance();
		Date now = c.getTime();
		long timestampNow = now.getTime() / 1000;
		startTime = (long) (event.getVoucherCode().getExpireTime() - timestampNow);
		if (countDown != null) {
			countDown.cancel();
		}
		countDown = new QRCodeTimeCountDown(startTime * 1000, 1000);
		isCountDown = true;
		countDown.start();
		show();
	}

	public class QRCodeTimeCountDown extends CountDownTimer {

		public QRCodeTimeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies to millisUntilFinished before the division. With 149000 ms left,
			// minute is 149000/1000/60 = 2 and second is 149 - 120 = 29, both padded by
			// Const.timeZeroFormat and joined with the localized minute and second words.
			minute = (int) millisUntilFinished / 1000 / 60;
			second = (int) millisUntilFinished / 1000 - minute * 60;
			tvVoucherTimeLeft.setText(Const.timeZeroFormat(minute) + " "
					+ context.getResources().getString(R.string.text_minute_up)
					+ " " + Const.timeZeroFormat(second) + " "
					+ context.getResources().getString(R.string.text_second_up));
			voucherCodeLeftTime = millisUntilFinished;

		}

		/**
		 * isCountDown is set true before each start, so when the timer finishes the inner dialog
		 * is closed if it is still showing.
		 */
		@Override
		public void onFinish() {
			if (isCountDown) {
				if (dialogVoucherCode != null) {
					if (dialogVoucherCode.isShowing())
						dialogVoucherCode.dismiss();
				}

			}
		}

	}

	/**
	 * Closes only the inner dialog, and only while it is showing; its dismiss listener then
	 * cancels the countdown.
	 */
	@Override
	public void dismiss() {
		if (dialogVoucherCode != null) {
			if (dialogVoucherCode.isShowing()) {
				dialogVoucherCode.dismiss();
			}
		}
	}

}
