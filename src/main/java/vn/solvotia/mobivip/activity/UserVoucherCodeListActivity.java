/*
 * Lists the voucher codes of the logged-in user, one row per Restaurant returned by
 * ListRestaurantLoader. onCreate wires the list and the empty/loading view and sends an analytics
 * screen view. It then starts loader 0 with the logged-in user's id, or shows a toast and finishes
 * when no user is logged in. Each result is turned into maps keyed by source, which FilterAdapter
 * binds to the dest view ids. Scrolling through Pager requests further pages until
 * mIsReachedBottom is set by an empty result or by the empty view's no-new-data callback.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ListRestaurantLoader;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;

public class UserVoucherCodeListActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {

    String TAG = "AccountCheckInFragment";
    Tracker tracker;
    ListView lvUserVoucherCodeList;
    FilterAdapter mAdapter;
    String userId;
    BaseLoader mLoader;
    boolean mIsReachedBottom = false;
    EmptyLoadingView emptyLoadingUserVoucherCode;
    List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();
    /**
     * Paired by index with dest; "click_merchant" carries the click listener that goes to
     * lLayoutMerchant. Both arrays must keep the same length and order.
     */
    String[] source = new String[]{"thumb",
            "name",
            "checkin_date",
            "voucher_code",
            "promotion_title",
            "click_merchant"};

    int[] dest = new int[]{R.id.ivMerchantThumbnail,
            R.id.tvMerchantName,
            R.id.tvCheckInDateUpdate,
            R.id.tvVoucherCode,
            R.id.tvPromotionTitle,
            R.id.lLayoutMerchant};

    List<Restaurant> restaurantList;
    LinearLayout layoutNoVoucherCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_voucher_code_list);
        setTitle(getResources().getString(R.string.text_user_voucher_codes));

        layoutNoVoucherCode = (LinearLayout) findViewById(R.id.layoutUserVoucherCodeNoData);
        lvUserVoucherCodeList = (ListView) findViewById(R.id.lvUserVoucherCodes);
        emptyLoadingUserVoucherCode = (EmptyLoadingView) findViewById(R.id.emptyLoadingUserVoucherCode);
        emptyLoadingUserVoucherCode.setRefreshable(this);
        lvUserVoucherCodeList.setOnScrollListener(mOnScrollListener);

        emptyLoadingUserVoucherCode.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
            @Override
            public boolean onNoNewData() {
                // Stops further page requests from the scroll listener.
                mIsReachedBottom = true;
                return false;
            }

        });

        tracker = ((GlobalApplication) getApplication())
                .getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        // Sends a screen-view hit under the name held in TAG.
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
        restaurantList = new ArrayList<Restaurant>();

        // Without a logged-in user the screen shows a data error toast and closes.
        if (LoginManager.getManager().getLoggedInUser() != null) {
            if (LoginManager.getManager().getLoggedInUser().getId() != null) {
                userId = LoginManager.getManager().getLoggedInUser().getId();
                getSupportLoaderManager().initLoader(0, null, this);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources()
                    .getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            mLoader = new ListRestaurantLoader(getApplicationContext());
            ((ListRestaurantLoader) mLoader)
                    .setRequestType(12);
            ((ListRestaurantLoader) mLoader).setUserId(userId);
            // Request type 12 and the user id select what the loader fetches; the empty loading
            // view is attached to report its progress.
            mLoader.setProgressNotifiable(emptyLoadingUserVoucherCode);
        }
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader, BaseResult result) {
        final int id = loader.getId();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == 0) {
                    List<Restaurant> newData = ((ListRestaurantLoader.Result) result).mRestaurants;
                    // A non-empty result replaces both lists in place. The adapter is created once
                    // over mDataMap, so later results refill that same list object and only need
                    // notifyDataSetChanged.
                    if (newData != null && newData.size() > 0) {
                        layoutNoVoucherCode.setVisibility(View.GONE);
                        mDataMap.clear();
                        restaurantList.clear();
                        for (Restaurant items : newData) {
                            rebuildData(items);
                        }
                        if (mAdapter == null) {
                            mAdapter = new FilterAdapter(getApplicationContext(),
                                    mDataMap,
                                    R.layout.item_user_stand_by_voucher_codes, source,
                                    dest);
                            lvUserVoucherCodeList.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A null or empty result ends paging; the no-data layout shows only if
                        // nothing was loaded before.
                        mIsReachedBottom = true;
                        if (restaurantList.size() == 0) {
                            layoutNoVoucherCode.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoVoucherCode.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {

    }

    private void rebuildData(final Restaurant resItem) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("thumb", resItem.getThumb());
        // String concatenation turns a null name into the text "null" instead of a null value.
        map.put("name", resItem.getName() + "");
        // Without a voucher code, or without its promotion config, the map simply lacks those
        // keys.
        if (resItem.getVoucherCode() != null) {
            map.put("checkin_date", resItem.getVoucherCode().getUsedDate() + "");
            map.put("voucher_code", resItem.getVoucherCode().getCode() + "");
            if (resItem.getVoucherCode().getProConfig() != null) {
                map.put("promotion_title", resItem.getVoucherCode().getProConfig().getText() + "");
            }
        }

        map.put("click_merchant", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 1 opens DetailsActivity with the whole Restaurant and type 2 opens
                // EventDetailsActivity with its id; any other type does nothing on click.
                if (resItem.getResourceType() == 1) {
                    Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
                    intent.putExtra("Restaurant", resItem);
                    startActivity(intent);
                } else if (resItem.getResourceType() == 2) {
                    Intent intent = new Intent(getApplicationContext(), EventDetailsActivity.class);
                    intent.putExtra("Event_Id", resItem.getId());
                    startActivity(intent);
                }

            }
        });
        // Both lists grow together, so index i in mDataMap matches index i in restaurantList.
        mDataMap.add(map);
        restaurantList.add(resItem);
    }

    /**
     * Pager runs this runnable as the list's scroll listener. It advances a page and forces a load
     * only when a loader exists, is idle and the bottom has not been reached.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {
        @Override
        public void run() {
            if (mLoader != null && !mLoader.isLoading() && !mIsReachedBottom) {
                ((ListRestaurantLoader) mLoader).nextPage();
                ((ListRestaurantLoader) mLoader).forceLoad();
            }
        }
    });

    @Override
    public void refreshData() {
        if (mLoader != null) {
            // Clears the bottom flag first so paging can resume after the reload.
            mIsReachedBottom = false;
            mLoader.reload();
        }
    }

    public String getMobiUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
