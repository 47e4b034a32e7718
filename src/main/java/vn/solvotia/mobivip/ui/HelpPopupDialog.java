/*
 * Shows a fixed help image inside a WebView that sits in an inner no-title Dialog with a close
 * icon. The image is a packaged drawable loaded through an HTML img tag. The WebView's touch
 * listener logs down and up events and consumes every touch. show and dismiss act on the inner
 * dialog, so callers never display this Dialog's own window.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import vn.solvotia.mobivip.R;

public class HelpPopupDialog extends android.app.Dialog {
    String TAG = "HelpPopupDialog";
    String imageUrl;
    Dialog popupDialog;
    Context context;
    ImageView ivClosePopup;
    WebView wvPopupContent;
    WebSettings ws;
    
    public HelpPopupDialog(Context context, String imageUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.context = context;
        initDialog();
    }
    
    private void initDialog() {
        popupDialog = new Dialog(context);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = popupDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Full width with wrapped height; the transparent background lets the layout's own
        // background show.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT	);
        // Set after the window settings; the view lookups that follow need this layout in place.
        popupDialog.setContentView(R.layout.dialog_popup);
        
        ivClosePopup = (ImageView) popupDialog.findViewById(R.id.ivClosePopup);
        wvPopupContent = (WebView) popupDialog.findViewById(R.id.webViewPopupContent);
        ws = wvPopupContent.getSettings();
        // JavaScript and DOM storage are enabled, though the loaded page is only a single img tag.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        
        // The base URL is null and the width is 100%, so the image is scaled to the WebView's
        // width.
        wvPopupContent.loadDataWithBaseURL(null, "<img src='file:///android_res/drawable/qrcodehelp.png' width=\"100%\" />",
				"text/html", "utf-8", null);
	        ivClosePopup.setOnClickListener(new View.OnClickListener() {
	        @Override
            public void onClick(View v) {
                // The close icon is the way out, since outside taps are not handled here.
                popupDialog.dismiss();
            }
        });
	        wvPopupContent.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                    Log.d(TAG, "MotionEvent.ACTION_DOWN");
	                } else if (event.getAction() == MotionEvent.ACTION_UP) {
	                    Log.d(TAG, "MotionEvent.ACTION_UP");
	                }
	                // Returning true consumes every touch, so the WebView gets none to scroll or
	                // zoom with.
	                return true;
	            }
	        });
    }

    public void show() {
        popupDialog.show();
    }
    
    public void dismiss()
    {
    	popupDialog.dismiss();
    }
}
