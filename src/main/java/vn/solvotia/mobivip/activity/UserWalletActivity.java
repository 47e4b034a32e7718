/*
 * Shows the logged-in user's profile header, wallet mark totals and a paged exchange history list.
 * A background task builds the wallet Request, stores it in walletRequest on the UI thread, then
 * calls showWalletMarks to parse the JSON and fill the mark labels. The history comes from loader
 * id 0. Its results replace the adapter's list, and an empty page sets mIsReachedBottom. The
 * scroll Pager requests further pages only while that flag is clear and no load is running.
 * refreshData clears the flag and reloads.
 */
package vn.solvotia.mobivip.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.adapter.UserExchangeHistoryAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.loader.UserExchangeHistoryLoader;
import vn.solvotia.mobivip.model.ExchangeHistoryItem;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.MerchantVerifyDialog;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.ui.UserAvatarView;

public class UserWalletActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    /**
     * Set once the history runs out, either on an empty page or on the loading view's no-new-data
     * callback. After that, scrolling no longer requests pages until refreshData clears it.
     */
    private boolean mIsReachedBottom = false;
    /**
     * Filled once in onCreate: the avatar, name and email come from the logged-in user, and the
     * three mark labels are set later by showWalletMarks.
     */
    UserAvatarView userAvatar;
    TextView tvFullname, tvEmail, tvTotalMark, tvWalletRMark, tvWalletYMark;
    User user;

    Request walletRequest;
    /**
     * Parsed marks kept between updates. A mark missing from a response keeps its earlier value,
     * which starts at 0.
     */
    int walletRMark, walletYMark, walletTotalMark;

    /*Exchange History List*/
    ListView lvExchangeHistory;
    /**
     * Backing list shared with exchangeHisAdapter. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps the same reference.
     */
    ArrayList<ExchangeHistoryItem> lstExchangeHis;
    UserExchangeHistoryAdapter exchangeHisAdapter;
    EmptyLoadingView emptyExchangHisLoading;
    /**
     * Created in onCreateLoader and read by the scroll runnable and refreshData, both of which
     * check for null first.
     */
    BaseLoader exchangeHisLoader;

    /**
     * The Runnable is the page-request action handed to Pager, which serves as the list's scroll
     * listener.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {
        @Override
        public void run() {
            // Skips the request when the loader doesn't exist yet, when a load is running, or once
            // the bottom is reached. Otherwise it advances the page before forcing the load, so
            // the load uses the advanced page.
            if (exchangeHisLoader != null && !exchangeHisLoader.isLoading() && !mIsReachedBottom) {
                ((UserExchangeHistoryLoader) exchangeHisLoader).nextPage();
                ((UserExchangeHistoryLoader) exchangeHisLoader).forceLoad();
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerIndicatorDisable();
        setContentView(R.layout.activity_user_wallet);
        userAvatar = (UserAvatarView) findViewById(R.id.userWalletAvatar);
        tvFullname = (TextView) findViewById(R.id.tvFullname);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvTotalMark = (TextView) findViewById(R.id.tvTotalMark);
        tvWalletRMark = (TextView) findViewById(R.id.tvWalletRMark);
        tvWalletYMark = (TextView) findViewById(R.id.tvWalletYMark);

        //lvExchangeHistory
        lvExchangeHistory = (ListView) findViewById(R.id.lvExchangeHistory);
        lvExchangeHistory.setOnScrollListener(mOnScrollListener);
        emptyExchangHisLoading = (EmptyLoadingView) findViewById(R.id.emptyExchangHisLoading);
        emptyExchangHisLoading.setRefreshable(this);
        // Marks the history as finished whenever the loading view reports no new data, which stops
        // further page requests.
        emptyExchangHisLoading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
            @Override
            public boolean onNoNewData() {
                mIsReachedBottom = true;
                return false;
            }
        });

        // The border width resource is read as a float and cast to int, which drops any fraction:
        // 2.7 becomes 2.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.avatar_border_width_wallet, typedValue, true);
        int borderWidth = (int) typedValue.getFloat();
        userAvatar.setBorderWidth(borderWidth);
        userAvatar.setBorderColor("#AAb6b6b6");

        lstExchangeHis = new ArrayList<ExchangeHistoryItem>();
        exchangeHisAdapter = new UserExchangeHistoryAdapter(getApplicationContext(), lstExchangeHis);
        lvExchangeHistory.setAdapter(exchangeHisAdapter);

        // render is called even when no user is logged in; the name and email labels are filled
        // only for a non-null user.
        user = (User) LoginManager.getManager().getLoggedInUser();
        userAvatar.render(user);
        if (user != null) {
            tvFullname.setText(MerchantVerifyDialog.getUsername(user));
            tvEmail.setText(user.getEmail());
        }

        setTitle(getResources().getString(R.string.text_user_wallet));
        // The task sets walletRequest and calls showWalletMarks once its result arrives.
        new UserWalletAsynctask(this).execute();

        // Loader id 0 matches the id checks in onCreateLoader and onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this); //Exchange History Loader
    }

    /**
     * Runs on the UI thread after the task finishes. It reads only a response without error, and
     * takes r_mark and y_mark as strings under the "data" object, parsing them to int. Any
     * failure, such as malformed JSON or a non-numeric mark, is caught and printed. Labels already
     * set stay set: if r_mark parses but y_mark doesn't, the R label updates but the total does
     * not.
     */
    private void showWalletMarks() {
        try {
            if (walletRequest.getError() == null) {
                JSONObject walletObject = new JSONObject(walletRequest.getResponse());
                if (!walletObject.isNull("data")) {
                    JSONObject dataObj = walletObject.getJSONObject("data");
                    if (!dataObj.isNull("r_mark")) {
                        walletRMark = Integer.parseInt(dataObj.getString("r_mark"));
                        tvWalletRMark.setText(walletRMark + "");
                    }
                    if (!dataObj.isNull("y_mark")) {
                        walletYMark = Integer.parseInt(dataObj.getString("y_mark"));
                        tvWalletYMark.setText(walletYMark + "");
                    }
                    // The total always uses the current fields. With r_mark "120" and y_mark
                    // absent, the total is 120 + 0 = 120.
                    walletTotalMark = walletRMark + walletYMark;
                    tvTotalMark.setText(walletTotalMark + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_wallet, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The change-scores item is reported as handled by returning true; every other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menuUserWalletChangeScores:
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows a progress dialog on the UI thread, builds the Request in doInBackground off the UI
     * thread, then dismisses the dialog and hands the result to the activity. Its own
     * walletRequest field shadows the activity's field of the same name.
     */
    private class UserWalletAsynctask extends AsyncTask<Void, Void, Request> {
        Context context;
        CircularProgressDialog cirDialog;
        Request walletRequest;

        public UserWalletAsynctask(Context _context) {
            super();
            context = _context;
            cirDialog = new CircularProgressDialog(context, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cirDialog.show();
        }

        @Override
        protected Request doInBackground(Void... params) {
            walletRequest = new Request("https://api.wallet-service.example/product/service/get-wallet/");
            return walletRequest;
        }

        @Override
        protected void onPostExecute(Request result) {
            super.onPostExecute(result);
            // Dismisses only a dialog still showing, so a dialog already closed is left alone.
            if (cirDialog != null && cirDialog.isShowing()) {
                cirDialog.dismiss();
            }
            // Qualified with the outer instance so the activity's field is set, not the task's
            // shadowing field; showWalletMarks reads the activity's field.
            UserWalletActivity.this.walletRequest = result;
            showWalletMarks();
        }
    }

    @Override
    public void refreshData() {
        // Cleared before reloading so scrolling can request pages again after the list had run
        // out.
        mIsReachedBottom = false;
        if (exchangeHisLoader != null) exchangeHisLoader.reload();
    }

    /**
     * For id 0, creates the history loader with the empty/loading view as its progress target and
     * stores it in exchangeHisLoader. Other ids return whatever that field holds.
     */
    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            exchangeHisLoader = new UserExchangeHistoryLoader(getApplicationContext());
            exchangeHisLoader.setProgressNotifiable(emptyExchangHisLoading);
        }
        return exchangeHisLoader;
    }

    @Override
    public void onLoadFinished(final Loader<BaseResult> loader, final BaseResult result) {
        // The update is posted to the UI thread because it changes the adapter's list and calls
        // notifyDataSetChanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result or null list changes nothing. A non-empty list replaces the shown
                // items. An empty list sets the bottom flag and keeps the current items.
                if (loader.getId() == 0 && result != null) {
                    if (((UserExchangeHistoryLoader.ExchangeHisResult) result).lstExcHis != null) {
                        if (((UserExchangeHistoryLoader.ExchangeHisResult) result).lstExcHis.size() > 0) {
                            lstExchangeHis.clear();
                            lstExchangeHis.addAll(((UserExchangeHistoryLoader.ExchangeHisResult) result).lstExcHis);
                            exchangeHisAdapter.notifyDataSetChanged();
                        } else mIsReachedBottom = true;
                    }
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {

    }
}
