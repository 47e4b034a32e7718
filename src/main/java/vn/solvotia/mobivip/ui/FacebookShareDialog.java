/*
 * Wraps an inner no-title Dialog that shows a share image and a skip button. Subclasses supply
 * onFbShareClickListener, which runs when the image is tapped. show and dismiss are overridden to
 * act on the inner dialog rather than on this one.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import vn.solvotia.mobivip.R;

public abstract class FacebookShareDialog extends Dialog {
    Dialog fbShareDialog;
    ImageView ivFbShare;
    TextView tvBtnShareFbSkip;

    public FacebookShareDialog(Context context) {
        super(context);
        fbShareDialog = new Dialog(context);
        fbShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = fbShareDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fbShareDialog.setCanceledOnTouchOutside(false);
        // The content is set after the window is configured, and the findViewById calls below
        // depend on it.
        fbShareDialog.setContentView(R.layout.dialog_facebook_share);

        ivFbShare = (ImageView) fbShareDialog.findViewById(R.id.ivFacebookShare);
        ivFbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not closed here; closing after a share is left to the subclass,
                // for example by calling dismiss.
                onFbShareClickListener();
            }
        });
        tvBtnShareFbSkip = (TextView) fbShareDialog.findViewById(R.id.tvBtnShareFbSkip);
        tvBtnShareFbSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip only closes the dialog and never calls the share callback.
                fbShareDialog.dismiss();
            }
        });
    }

    public void show() {
        fbShareDialog.show();
    }

    public void dismiss() {
        fbShareDialog.dismiss();
    }

    public abstract void onFbShareClickListener();
}
