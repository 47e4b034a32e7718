/*
 * Shows a purchase summary for a merchant to confirm: phone model, total, discount and final
 * price, each formatted through StringUtil.formatCurrency. An inner Dialog built on the activity
 * holds the content, and show and dismiss act on it. Edit closes the dialog. Confirm calls the
 * abstract onConfirmClick, which does not close the dialog itself. The product row is hidden when
 * there is no event or when the model text is still the select-model hint.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.MerchantConfirmActivity;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.util.StringUtil;

public abstract class MerchantConfirmDialog extends android.app.Dialog {
    Dialog mDialog;
    String TAG = "MerchantConfirmDialog";
    MerchantConfirmActivity activity;
    Button btnEdit;
    Button btnConfirm;
    TextView tvPhoneModel;
    TextView tvPrice;
    TextView tvFinalPrice;
    TextView tvDiscountPrice;
    LinearLayout lLayoutProduct;
    String phoneModel;
    double price, discountPrice, finalPrice;
    EventItem event;

    public MerchantConfirmDialog(MerchantConfirmActivity activity, String phoneModel, double price, double discountPrice, double finalPrice, EventItem event) {
        // The outer Dialog gets the application context, but only mDialog, built on the activity,
        // is displayed through show.
        super(activity.getApplicationContext());
        this.activity = activity;
        this.phoneModel = phoneModel;
        this.price = price;
        this.discountPrice = discountPrice;
        this.finalPrice = finalPrice;
        this.event = event;
        Log.d(TAG, "phoneModel: " + phoneModel);
        initDialog();
    }

    private void initDialog() {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_merchant_confirm);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(false);
        tvPhoneModel = (TextView) mDialog.findViewById(R.id.tvPhoneModel);
        tvPhoneModel.setText(phoneModel);
        tvPrice = (TextView) mDialog.findViewById(R.id.tvPriceSum);
        tvDiscountPrice = (TextView) mDialog.findViewById(R.id.tvPriceDiscount);
        tvFinalPrice = (TextView) mDialog.findViewById(R.id.tvFinalPrice);
        // Each amount is cast to long, which truncates toward zero before formatting. For example,
        // 150000.75 becomes "150000", so any fractional part is dropped.
        tvPrice.setText(StringUtil.formatCurrency(String.format("%d", (long) price)));
        // The test uses the truncated value, so a discount of 0.5 becomes 0 and is shown without
        // the "- " prefix.
        if ((long) discountPrice > 0) {
            tvDiscountPrice.setText("- " + StringUtil.formatCurrency(String.format("%d", (long) discountPrice)));
        } else {
            tvDiscountPrice.setText(StringUtil.formatCurrency(String.format("%d", (long) discountPrice)));
        }
        tvFinalPrice.setText(StringUtil.formatCurrency(String.format("%d", (long) finalPrice)));
        btnConfirm = (Button) mDialog.findViewById(R.id.btnMerchantConfirm);
        btnEdit = (Button) mDialog.findViewById(R.id.btnMerchantEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit only closes the dialog; the values passed to the constructor stay as they
                // were.
                mDialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subclass decides what confirming does, including whether it calls dismiss.
                onConfirmClick();
            }
        });
        lLayoutProduct = (LinearLayout) mDialog.findViewById(R.id.lLayoutProduct);
        // The || short-circuits, so when event is null the row is hidden and the hint comparison
        // is skipped.
        if (event == null || phoneModel.equals(activity.getResources().getString(R.string.text_hint_select_model)))
            lLayoutProduct.setVisibility(View.GONE);

    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public abstract void onConfirmClick();

}
