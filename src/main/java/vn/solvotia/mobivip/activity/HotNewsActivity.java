/*
 * Shows a paged list of news notifications loaded by HotNewsLoader through the support
 * LoaderManager, and opens the event or restaurant that a tapped item points to. Scrolling drives
 * paging: the Pager listener runs a runnable that requests the next page unless a load is running
 * or mIsReachedBottom is set. That flag is set by the no-new-data callback or an empty page, and
 * cleared by refreshData. Tapping an item records its id as read in shared preferences, flags it
 * read in the list, and starts PostNotification before navigating. Each finished load also copies
 * the stored server-boot marker into the viewed marker.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.solvotia.account.ui.CircularProgressDialog;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.HotNewsAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.HotNewsLoader;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.HotNewsItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;

public class HotNewsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    List<HotNewsItem> mHotNewsResult;
    ListView lvTinMoiThongBao;
    HotNewsAdapter adapter;
    BaseLoader tinMoiLoader;
    /**
     * Stops paging once set; it is cleared only in onCreate and refreshData.
     */
    private boolean mIsReachedBottom = false;
    EmptyLoadingView tinmoiEmptyLoader;
    public static int TINMOI_THONGBAO_ID = 0;
    /**
     * Holds 100 when the screen was opened from a link (JoinActivity.startHotNews), which changes
     * back navigation; it is 0 when the extra is absent.
     */
    int extraNotiValues;
    private SharedPreferencesUtil mSharePref;

    LinearLayout layoutNoData;

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_NEWS;
    }

    private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {
        @Override
        public void run() {
            // Either a load in flight or a reached bottom blocks the request, so fast scrolling
            // never queues duplicate pages. The casts rely on onCreateLoader having built a
            // HotNewsLoader.
            if (tinMoiLoader != null && !tinMoiLoader.isLoading() && !mIsReachedBottom) {
                ((HotNewsLoader) tinMoiLoader).nextPage();
                ((HotNewsLoader) tinMoiLoader).forceLoad();
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_hot_news);
        extraNotiValues = getIntent().getIntExtra("noti_open_hotnews", 0);
        layoutNoData = (LinearLayout) findViewById(R.id.layoutHotNewsNoData);
        mSharePref = new SharedPreferencesUtil(HotNewsActivity.this, "happy_voucher", 2);
        mIsReachedBottom = false;
        setTitle(getResources().getString(R.string.text_hotnews));
        tinmoiEmptyLoader = (EmptyLoadingView) findViewById(R.id.tinmoiEmptyLoader);
        tinmoiEmptyLoader.setRefreshable(this);
        // Once the loader reports no new data, paging stops until the list is refreshed.
        tinmoiEmptyLoader.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {

            @Override
            public boolean onNoNewData() {
                mIsReachedBottom = true;
                return false;
            }
        });
        mHotNewsResult = new ArrayList<HotNewsItem>();
        lvTinMoiThongBao = (ListView) findViewById(R.id.lvShowTinMoiThongBao);

        lvTinMoiThongBao.setOnScrollListener(mOnScrollListener);
        lvTinMoiThongBao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Let save readed list
                String willSaveReadedHotNewsId = mHotNewsResult.get(position).getId() + ",";
                // Read ids are kept as one comma-wrapped string that starts as ",". Searching for
                // ",id," keeps id 2 from matching 12. With ",12," stored, tapping id 2 finds no
                // ",2," and saves ",12,2,".
                String readedHotNewsIdSaved = mSharePref.getItem("happy_voucher_unlogin_readed_hotnew_id", ",");
                if (readedHotNewsIdSaved.lastIndexOf("," + mHotNewsResult.get(position).getId() + ",") == -1) {
                    mSharePref.saveItem("happy_voucher_unlogin_readed_hotnew_id", readedHotNewsIdSaved + willSaveReadedHotNewsId);
                }

                // mark as read
                int tinMoiType = mHotNewsResult.get(position).getType();
                // The item is marked read locally and redrawn at once, without waiting for the
                // server call.
                mHotNewsResult.get(position).setRead(1);
                adapter.notifyDataSetChanged();
                new PostNotification().execute(mHotNewsResult.get(position).getId());

                // Type 2 opens event details; every other type opens restaurant details. Only the
                // target id is set on the model passed along.
                if (tinMoiType == 2) {
                    EventItem event = new EventItem();
                    event.setId(mHotNewsResult.get(position).getTargetId());
                    Intent intent = new Intent(getApplicationContext(), EventDetailsActivity.class);
                    intent.putExtra("Event", event);
                    startActivity(intent);
                } else {
                    Restaurant restaurant = new Restaurant();
                    restaurant.setId(mHotNewsResult.get(position).getTargetId());
                    Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
                    intent.putExtra("Restaurant", restaurant);
                    startActivity(intent);
                }

            }
        });

        // initLoader calls onCreateLoader only when no loader with this id exists yet, so an
        // existing loader and its data are reused.
        getSupportLoaderManager().initLoader(TINMOI_THONGBAO_ID, null, this);
    }

    /**
     * Builds the mark-as-read request for one notification id on a background thread, showing a
     * progress dialog from onPreExecute until onPostExecute.
     */
    public class PostNotification extends AsyncTask<Integer, Void, Request> {
        CircularProgressDialog dialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            dialog = new CircularProgressDialog(HotNewsActivity.this);
            dialog.show();
        }

        @Override
        protected Request doInBackground(Integer... params) {
            // Only the first id passed to execute is used.
            int id = params[0];

            new Request();
            Request request = new Request("http://api.example/notification/service/make-notification-readed/notification_id/" + id);
            return request;
        }

        @Override
        protected void onPostExecute(Request result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {

        // For any other id the current field value is returned unchanged.
        if (id == TINMOI_THONGBAO_ID) {
            tinMoiLoader = new HotNewsLoader(getApplicationContext(), 0);
            tinMoiLoader.setProgressNotifiable(tinmoiEmptyLoader);
        }

        return tinMoiLoader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
        final int id = loader.getId();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (id == TINMOI_THONGBAO_ID) {
                    // A null result or null list leaves the shown list as it is.
                    if (result != null && ((HotNewsLoader.TinMoiResult) result).listTinMoi != null) {
                        if (((HotNewsLoader.TinMoiResult) result).listTinMoi.size() > 0) {
                            layoutNoData.setVisibility(View.GONE);
                            // Each non-empty result replaces the list and installs a fresh adapter
                            // around it, so the click handler's positions index into the same list
                            // the adapter shows.
                            mHotNewsResult = ((HotNewsLoader.TinMoiResult) result).listTinMoi;
                            adapter = new HotNewsAdapter(getApplicationContext(), mHotNewsResult);
                            lvTinMoiThongBao.setAdapter(adapter);
                        } else {
                            // An empty page ends paging; the no-data layout shows only when
                            // nothing is already listed.
                            mIsReachedBottom = true;
                            if (adapter == null || adapter.getCount() == 0) {
                                layoutNoData.setVisibility(View.VISIBLE);
                            } else {
                                layoutNoData.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Runs after every finished load, whatever the result.
                markAllNotificationAsViewed();

            }
        });
    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public void refreshData() {
        // Cleared before reloading so scrolling can page again after a refresh.
        mIsReachedBottom = false;
        if (tinMoiLoader != null) {
            tinMoiLoader.reload();
        }
    }

    private void markAllNotificationAsViewed() {
        // "empty" is the default for a missing marker, in which case the viewed marker is left
        // untouched.
        String lastServerBoot = mSharePref.getItem("happy_voucher_server_boot_hotnews", "empty");
        if (!lastServerBoot.equals("empty")) {
            mSharePref.saveItem("happy_voucher_viewed_hotnews", lastServerBoot);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a link, back starts MainActivity in a new task and finishes this screen
        // instead of returning to the previous one.
        if (extraNotiValues == 100) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }
}
