/*
 * Shows a report form for a restaurant or an event: a list of report reasons downloaded from the
 * server, then a comment box for the chosen reason, then a background post of the report.
 * Construction records the target's id and type, starts ReportListAsyncTask and builds the inner
 * dialog whose views both tasks and the click handlers share. Tapping a list row stores its
 * position and swaps the list panel for the comment panel. OK calls postReportAction, which runs
 * PostReport. The inner dialog, not this Dialog itself, is what show() displays and what the
 * handlers dismiss.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.ReportAdapter;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.ReportItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.UIUtils;

public class ReportWrongRestaurantDialog extends Dialog {

	/**
	 * The window the user actually sees. It is built in initDialog, and show() displays it instead
	 * of the outer Dialog's own window.
	 */
	private Dialog dialog;
	/**
	 * Two panels of the same layout. The item click hides the reason list panel and shows the
	 * comment panel.
	 */
	private LinearLayout mBlockList, mBlockComment;
	private EditText mTxtComment;
	private ListView mListViewReport;
	private ReportAdapter mAdapterReport;
	private TextView mTxtReason;
	public ArrayList<ReportItem> reportList;

	/**
	 * Id and type sent with the report. The type is 1 when built from a Restaurant and 2 when
	 * built from an EventItem.
	 */
	private int mResourceId, mResourceType;
	/**
	 * When true, PostReport logs the raw server reply.
	 */
	public final static Boolean DEBUG_MODE = true;
	public final static String TAG = "ReportWrongRestaurantDialog";
	private TextView mBtnOk, mBtnCancel;
	/**
	 * Position of the tapped reason in mAdapterReport, read by postReportAction. It holds 0 until
	 * a tap sets it.
	 */
	protected int mListSelectedPosition;

	public Context mContext;

	public ReportWrongRestaurantDialog(Context context,
			Restaurant restaurantInfo) {
		super(context);
		mContext = context;
		Log.d(TAG, restaurantInfo.getId() + "");
		this.mResourceId = restaurantInfo.getId();
		this.mResourceType = 1;
		initDataForReportList();

	}

	public ReportWrongRestaurantDialog(Context context, EventItem objectEvent) {
		super(context);
		mContext = context;
		Log.d(TAG, objectEvent.getId() + "");
		this.mResourceId = objectEvent.getId();
		this.mResourceType = 2;
		initDataForReportList();

	}

	/**
	 * Builds the untitled, transparent-backed, full-width inner dialog that ignores outside taps.
	 * It then looks up its views and wires the handlers. The OK button starts hidden and is shown
	 * only by the item click.
	 */
	private void initDialog() {
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_report);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(false);

		mBlockList = (LinearLayout) dialog
				.findViewById(R.id.custom_dialog_report_blockList);
		mBlockComment = (LinearLayout) dialog
				.findViewById(R.id.custom_dialog_report_blockComment);
		mTxtReason = (TextView) dialog
				.findViewById(R.id.custom_dialog_report_txtReason);
		mTxtComment = (EditText) dialog
				.findViewById(R.id.custom_dialog_report_txtComment);

		mBtnOk = (TextView) dialog.findViewById(R.id.okButton);

		mListViewReport = (ListView) dialog.findViewById(R.id.listItem);
		// Styles the list as a rounded grey card, padded by keyline_3, with keyline_2-high
		// dividers in the primary background color.
		UIUtils.setBackground(mListViewReport, mContext.getResources()
				.getDrawable(R.drawable.dialog_item_rounded_grey));
		int padding = (int) mContext.getResources().getDimension(
				R.dimen.keyline_3);
		mListViewReport.setPadding(padding, padding, padding, padding);
		mListViewReport.setDivider(mContext.getResources().getDrawable(
				R.color.primaryBackground));
		mListViewReport.setDividerHeight((int) mContext.getResources()
				.getDimension(R.dimen.keyline_2));
		mBtnOk.setVisibility(View.GONE);
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postReportAction();
			}
		});

		mBtnCancel = (TextView) dialog.findViewById(R.id.cancelButton);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		mListViewReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching panels here means the comment box and OK button appear only after a
				// reason is chosen. The chosen title is echoed in mTxtReason.
				mBlockComment.setVisibility(View.VISIBLE);
				mBlockList.setVisibility(View.GONE);
				mBtnOk.setVisibility(View.VISIBLE);
				mTxtReason.setText(""
						+ ((ReportItem) mAdapterReport.getItem(position)).getTitle());

				mListSelectedPosition = position;

			}
		});

	}

	/**
	 * Looks up the stored reason in the adapter and hands it to PostReport. The comment text is
	 * read later, inside the task, when the URL is built.
	 */
	protected void postReportAction() {

		if (mListSelectedPosition >= 0) {
			ReportItem curReportItem = (ReportItem) mAdapterReport
					.getItem(mListSelectedPosition);
			try {
				// Runs the post in the background. The toast and the dismiss happen in
				// PostReport.onPostExecute.
				new PostReport().execute(curReportItem);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends one report. It shows a progress dialog, then requests the URL built from the reason
	 * id, target id, target type and comment, then reports the outcome.
	 */
	public class PostReport extends AsyncTask<ReportItem, Void, String> {
		private CircularProgressDialog mProcessDialog;
		Request request;
		ReportItem curReport;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = new CircularProgressDialog(mContext, null);
			mProcessDialog.show();
		}

		@Override
		protected String doInBackground(ReportItem... params) {
			curReport = params[0];

			String url = Const.getMerchantReportURL(curReport.getId(),
					mResourceId, mResourceType, mTxtComment.getText()
							.toString());

			request = new Request(url);
			// Request keeps any failure in getError(), which onPostExecute checks instead of the
			// returned string.
			String result = request.getResponse();
			if (DEBUG_MODE) {
				Log.i(TAG, result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On error the toast shows the error description and the form stays open. On success
			// the inner dialog closes.
			if (request.getError() != null) {
				Toast.makeText(mContext,
						request.getError().getDescription(), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.report_success),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			// The progress dialog is closed in both branches.
			if (mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}

		}
	}

	private void initDataForReportList() {
		try {
			// execute() returns at once and the list downloads in the background. When called on
			// the main thread, the task's onPostExecute runs only after this constructor returns,
			// so initDialog has already created mListViewReport by then. Until then, reportList
			// stays null.
			new ReportListAsyncTask().execute();
		} catch (Exception e) {

			e.printStackTrace();
		}
		initDialog();
	}

	/**
	 * Displays the inner dialog built in initDialog rather than this Dialog's own window.
	 */
	@Override
	public void show() {
		dialog.show();
	}

	/**
	 * Downloads the report reasons and fills the list view of the inner dialog.
	 */
	public class ReportListAsyncTask extends
			AsyncTask<Void, Void, ArrayList<ReportItem>> {
		String reportURL = "http://api.reports.example/product/service/get-report-type";
		// Request handler
		Request request;

		// Response from request
		String response;
		// Report types parsed from the response
		ArrayList<ReportItem> reports;

		private CircularProgressDialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = new CircularProgressDialog(mContext, mContext
					.getString(R.string.text_please_wait));
			mProcessDialog.show();
		}

		@Override
		protected ArrayList<ReportItem> doInBackground(Void... params) {
			// Pre-filling reports with an empty list means a JSONException from getReportList
			// skips the assignment. The task then returns an empty list rather than null.
			reports = new ArrayList<ReportItem>();
			request = new Request(reportURL);
			response = request.getResponse();

			try {
				reports = ReportItem.getReportList(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return reports;
		}

		@Override
		protected void onPostExecute(ArrayList<ReportItem> result) {
			super.onPostExecute(result);
			// The wait dialog is closed before the list is filled.
			if (mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			// The adapter is created only once. It reads the reportList field, which is
			// assigned from the result here.
			reportList = result;
			if (mAdapterReport == null) {

				mAdapterReport = new ReportAdapter(mContext, reportList);
				mListViewReport.setAdapter(mAdapterReport);
			}

		}
	}
}
