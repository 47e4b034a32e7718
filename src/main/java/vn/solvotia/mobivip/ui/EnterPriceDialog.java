/*
 * Collects a price in a dialog and posts it, together with voucher data, to a remote endpoint,
 * then shows the server's message in a NotifyAlertDialog. The constructor stores the voucher
 * fields, then builds and shows an inner Dialog straight away. The content lives in mDialog, not
 * in this Dialog's own window. Tapping OK with non-empty text runs postPrice, which starts an
 * AsyncTask. The task shows a progress dialog, parses the JSON reply in the background and calls
 * showResult on the UI thread. The input dialog closes only after a zero error_code.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.Request;

public class EnterPriceDialog extends Dialog {
    protected static final String TAG = "EnterPriceDialog";
    /**
     * The dialog that is actually displayed; show and both buttons act on it.
     */
    private Dialog mDialog;
    private EditText mTxtPrice;
    private int mResourceID;
    private String mTask = "";
    private String mVoucherCode = "";
    private int mResourceBranchID;
    private Context mContext;
    private TextView mBtnCommit;
    /**
     * Set by the background task; showResult reads it to decide whether the input dialog closes.
     */
    private boolean mIsSuccess;

    public EnterPriceDialog(Context context, int resource_id, String resource_voucher_code, String task,
            int resource_branch_id) {
        super(context);
        this.mContext = context;
        this.mTask = task;
        this.mResourceID = resource_id;
        this.mVoucherCode = resource_voucher_code;
        this.mResourceBranchID = resource_branch_id;
        // initDialog ends by calling show, so constructing this object displays the dialog at
        // once.
        initDialog();
    }

    private void initDialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_price_input);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Touching outside does not close the dialog, so the user leaves through Cancel.
        mDialog.setCanceledOnTouchOutside(false);
        mTxtPrice = (EditText) mDialog.findViewById(R.id.etQrCodePrice);
        mBtnCommit = (TextView) mDialog.findViewById(R.id.okButton);
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is blocked; any other text, including non-numeric input, is sent
                // exactly as typed.
                if (!mTxtPrice.getText().toString().equals("")) {
                    try {
                        // postPrice returns as soon as the task is started; the outcome arrives
                        // later through showResult.
                        postPrice();
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.text_price_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView btnCancle = (TextView) mDialog.findViewById(R.id.cancelButton);
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Calls the overridden show, which displays mDialog rather than this Dialog.
        show();
    }

    public void show() {
        mDialog.show();
    }

    private void postPrice() throws InterruptedException, ExecutionException {
        // Declared final so the anonymous task can read it in doInBackground. The int ids are
        // turned into decimal strings by concatenating them with an empty string.
        final List<NameValuePair> priceParams = new ArrayList<NameValuePair>();
        priceParams.add(new BasicNameValuePair("resource_id", "" + mResourceID));
        priceParams.add(new BasicNameValuePair("code", mVoucherCode));
        priceParams.add(new BasicNameValuePair("price", mTxtPrice.getText().toString()));
        priceParams.add(new BasicNameValuePair("task", mTask));
        priceParams.add(new BasicNameValuePair("resource_branch_id", "" + mResourceBranchID));
        Log.i(TAG, priceParams.toString());
        // Runs the request off the UI thread and shows the answer when it arrives
        new AsyncTask<String, String, String>() {
            private CircularProgressDialog mProcessDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created in onPreExecute on the UI thread before the background work begins, and
                // dismissed in onPostExecute.
                mProcessDialog = new CircularProgressDialog(mContext, mContext.getString(R.string.text_please_wait));
                mProcessDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                Request request = new Request();
                // postData runs on the worker thread, and its reply is parsed below as a JSON
                // object.
                String result = request.postData("https://api.shop.example/payment/voucher-code/confirm-code-used/",
                        priceParams);

                String msg = "";
                try {
                    JSONObject jo = new JSONObject(result);
                    // An error_code of 0 means success; any other code takes its message from
                    // error_description. If the body is not JSON or a key is missing, msg becomes
                    // the data_error text and mIsSuccess keeps its previous value.
                    if (jo.getInt("error_code") == 0) {
                        msg = mContext.getString(R.string.success);
                        // This field is written on the background thread. It is read in showResult
                        // only after onPostExecute has been called.
                        mIsSuccess = true;
                    } else {
                        mIsSuccess = false;
                        msg = jo.getString("error_description");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = mContext.getString(R.string.data_error);
                }
                Log.i(TAG, result);
                return msg;

            }

            @Override
            protected void onPostExecute(String result) {
                mProcessDialog.dismiss();
                showResult(result);
            }
        }.execute();
    }

    private void showResult(String result) {
        // The alert is built in onPostExecute, so result already holds the message from
        // doInBackground.
        NotifyAlertDialog mAlertDialog = new NotifyAlertDialog(mContext);
        // A notify-type alert whose positive button only closes the alert itself.
        mAlertDialog.setDialogType(NotifyAlertDialog.DialogType.NOTIFY);
        mAlertDialog.setDialogTitle(mContext.getString(R.string.text_sliding_user_profile_notification));
        mAlertDialog.setPositiveClickListener(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAlertDialog.setDialogMessage(result);
        mAlertDialog.show();
        // On success the input dialog closes behind the alert. On failure it stays open so the
        // price can be corrected and sent again.
        if (mIsSuccess)
            mDialog.dismiss();

    }
}
