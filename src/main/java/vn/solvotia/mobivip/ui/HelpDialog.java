/*
 * Shows a list of help strings in an inner no-title Dialog, with HelpAdapter building each row
 * from contentArr. The OK button is hidden and its listener is empty, so Cancel is the only
 * control that acts. The constructor builds the UI but does not display it; calling show displays
 * the inner dialog.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.HelpAdapter;

public class HelpDialog extends Dialog {
    private Dialog dialog;
    public static final String TAG = "ReportWrongRestaurantDialog";
    public static final Boolean DEBUG_MODE = true;
    private TextView mBtnOk;
    public Context mContext;
    private TextView mBtnCancel;
    protected int mListSelectedPosition;
    private ListView mListViewReport;
    ArrayList<String> contentArr;

    public HelpDialog(Context context, ArrayList<String> contentArr) {
        super(context);
        this.mContext = context;
        // The caller's list is stored by reference, not copied, and handed to the adapter.
        this.contentArr = contentArr;
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the findViewById lookups below, or they would find no
        // views.
        dialog.setContentView(R.layout.dialog_help);
        Window window = dialog.getWindow();
        // + FULL WIDTH DIALOG
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // - FULL WIDTH DIALOG
        dialog.setCanceledOnTouchOutside(false);
        mBtnOk = (TextView) dialog.findViewById(R.id.okButton);
        mListViewReport = (ListView) dialog.findViewById(R.id.listItem);
        HelpAdapter adapter = new HelpAdapter(mContext, contentArr);
        mListViewReport.setAdapter(adapter);
        // Hiding OK leaves Cancel as the only visible button.
        mBtnOk.setVisibility(View.GONE);
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        mBtnCancel = (TextView) dialog.findViewById(R.id.cancelButton);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the inner dialog, which is the one that show displays.
                dialog.dismiss();

            }
        });

    }

    public void show() {
        dialog.show();
    }

}
