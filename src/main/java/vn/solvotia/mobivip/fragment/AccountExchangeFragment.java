/*
 * Shows a user's list of restaurants and events, loaded page by page through a
 * ListRestaurantLoader, inside a tabbed scroll holder. onActivityCreated starts loader 0, and
 * onCreateLoader configures it from accountRequestType and userId. onLoadFinished turns each
 * returned Restaurant into a row map via rebuildData, and a FilterAdapter binds the source keys to
 * the dest view ids. Scroll events go to a Pager, which asks for the next page unless a load is
 * running or mIsReachedBottom is set, and also to the shared scroll-tab holder with page position
 * 1; refreshData clears that flag and reloads.
 */
package vn.solvotia.mobivip.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.DetailsActivity;
import vn.solvotia.mobivip.activity.EventDetailsActivity;
import vn.solvotia.mobivip.activity.UserInfoActivity;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ListRestaurantLoader;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.widget.ScrollTabHolderFragment;

public class AccountExchangeFragment extends ScrollTabHolderFragment
        implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {

    /**
     * Loading and empty indicator; it receives the loader's progress and calls back refreshData
     * and the no-new-data callback.
     */
    EmptyLoadingView emptyLoadingAccountCheckIn;

    ListView lvAccountFriends;
    BaseLoader mLoader;
    FilterAdapter mAdapter;
    View view;
    LinearLayout layoutNoCheckIn;
    String userId;
    /**
     * Kept parallel to mDataMap: rebuildData appends to both, so index i of each describes the
     * same item.
     */
    List<Restaurant> restaurantList;
    /**
     * Only the values 8, 10 and 11 are forwarded to the loader, and only when the loader is
     * created.
     */
    int accountRequestType;
    String TAG = "AccountCheckInFragment";
    Tracker tracker;

    /**
     * Set when a load returns no rows or the loading view reports no new data; it blocks further
     * page requests until refreshData clears it.
     */
    boolean mIsReachedBottom = false;
    List<HashMap<String, Object>> mDataMap = new ArrayList<>();


    /**
     * Parallel to dest: the value stored under source[i] is bound to the view with id dest[i], so
     * "click_merchant" carries a click listener for the merchant layout rather than text. Both
     * arrays must keep the same length and order.
     */
    String[] source = new String[]{"thumb", "name", "checkin_date", "voucher_code", "promotion_title", "click_merchant"};
    int[] dest = new int[]{R.id.ivMerchantThumbnail, R.id.tvMerchantName, R.id.tvCheckInDateUpdate, R.id.tvVoucherCode, R.id.tvPromotionTitle, R.id.lLayoutMerchant};

    /**
     * Builds one row map for resItem and appends it to mDataMap and restaurantList. Rows without a
     * voucher lack the date, code and promotion keys, and a voucher without a promotion config
     * lacks only the promotion key. The "" + prefix turns a null value into the text "null".
     */
    private void rebuildData(final Restaurant resItem) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("thumb", resItem.getThumb());
        map.put("name", "" + resItem.getName());

        if (resItem.getVoucherCode() != null) {
            map.put("checkin_date", "" + resItem.getVoucherCode().getUsedDate());
            map.put("voucher_code", "" + resItem.getVoucherCode().getCode());
            if (resItem.getVoucherCode().getProConfig() != null)
                map.put("promotion_title", "" + resItem.getVoucherCode().getProConfig().getText());
        }
        // The listener captures resItem, so each row opens its own item. Resource type 1 opens
        // DetailsActivity with the whole Restaurant as an extra, type 2 opens EventDetailsActivity
        // with only the id, and any other type does nothing.
        map.put("click_merchant", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (resItem.getResourceType() == 1) {
                    final Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("Restaurant", resItem);
                    startActivity(intent);
                } else if (resItem.getResourceType() == 2) {
                    final Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                    intent.putExtra("Event_Id", resItem.getId());
                    startActivity(intent);
                }
            }
        });

        mDataMap.add(map);
        restaurantList.add(resItem);
    }

    public int getAccountRequestType() {
        return accountRequestType;
    }

    /**
     * Must be called before onActivityCreated creates the loader; later changes do not reach a
     * loader that already exists.
     */
    public void setAccountRequestType(int accountRequestType) {
        this.accountRequestType = accountRequestType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account_checkin, null);
        layoutNoCheckIn = (LinearLayout) view.findViewById(R.id.layoutAccountCheckInNoData);
        lvAccountFriends = (ListView) view.findViewById(R.id.lvAccountFriends);
        emptyLoadingAccountCheckIn = (EmptyLoadingView) view.findViewById(R.id.emptyLoadingAccountCheckIn);
        emptyLoadingAccountCheckIn.setRefreshable(this);
        lvAccountFriends.setOnScrollListener(new OnScroll());
        // When NEEDS_PROXY is set, any touch reports a zeroed scroll for page position 1 to the
        // holder. Returning false leaves the touch to the list's own handling.
        if (UserInfoActivity.NEEDS_PROXY) {
            lvAccountFriends.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mScrollTabHolder != null)
                        mScrollTabHolder.onScroll(lvAccountFriends, 0, 0, 0, 1);

                    return false;
                }
            });
        }

        // Marks the end of paging when the loading view reports that no new data arrived.
        emptyLoadingAccountCheckIn.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
            @Override
            public boolean onNoNewData() {
                mIsReachedBottom = true;
                return false;
            }
        });

        // Reports a screen view named after TAG each time the view is created.
        tracker = ((GlobalApplication) getActivity().getApplication()).getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        // Created here so that rebuildData has a list to append to. A new view starts this list
        // empty, while mDataMap and mAdapter keep their contents.
        restaurantList = new ArrayList<>();

        // Tạo Header bằng cách thêm vào 1 view nào đó khi Init
        final View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, lvAccountFriends, false);
        placeHolderView.setBackgroundColor(Color.WHITE);
        // The placeholder header takes list position 0, which is why adjustScroll targets position
        // 1. It is added before setAdapter, which older ListView versions require.
        lvAccountFriends.addHeaderView(placeHolderView);
        // An adapter left from an earlier view of this fragment is reattached to the new list.
        if (mAdapter != null) {
            lvAccountFriends.setAdapter(mAdapter);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 is the only loader id that onCreateLoader and onLoadFinished handle.
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
        // For any other id, mLoader is returned unchanged and may be null.
        if (id == 0) {
            mLoader = new ListRestaurantLoader(getActivity());

            if (getAccountRequestType() == 8)
                ((ListRestaurantLoader) mLoader).setRequestType(8);
            else if (getAccountRequestType() == 10)
                ((ListRestaurantLoader) mLoader).setRequestType(10);
            else if (getAccountRequestType() == 11) {
                ((ListRestaurantLoader) mLoader).setRequestType(11);
            }

            ((ListRestaurantLoader) mLoader).setUserId(userId);
            mLoader.setProgressNotifiable(emptyLoadingAccountCheckIn);
        }
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader, final BaseResult baseResult) {
        final int id = loader.getId();
        // Rows and views are updated on the UI thread; id is copied into a final local so the
        // Runnable can read it.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (id == 0) {
                    List<Restaurant> newData = ((ListRestaurantLoader.Result) baseResult).mRestaurants;

                    // A non-empty result replaces all rows: both lists are cleared and rebuilt
                    // from newData, so the list shows exactly the latest result.
                    if ((newData != null) && (newData.size() > 0)) {
                        mDataMap.clear();
                        restaurantList.clear();
                        for (Restaurant item : newData) {
                            rebuildData(item);
                        }

                        // The adapter is created once on mDataMap itself; later results change
                        // that same list and only need notifyDataSetChanged.
                        if (mAdapter == null) {
                            mAdapter = new FilterAdapter(getActivity(), mDataMap, R.layout.item_user_exchange, source, dest);
                            lvAccountFriends.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A null or empty result ends paging. The no-data layout shows only when
                        // no rows remain from before, so an empty first page shows it and an empty
                        // later page hides it.
                        mIsReachedBottom = true;
                        if (restaurantList.size() == 0) {
                            layoutNoCheckIn.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoCheckIn.setVisibility(View.GONE);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {
    }

    @Override
    public void refreshData() {
        // Does nothing before the loader exists; otherwise it reopens paging and asks the loader
        // to load again.
        if (mLoader != null) {
            mIsReachedBottom = false;
            mLoader.reload();
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // With scrollHeight 0 and the header already scrolled out of view, the list is left where
        // it is. Otherwise the first data row is placed scrollHeight pixels below the top, so 200
        // puts row 1 200 px down with the header above it.
        if (scrollHeight == 0 && lvAccountFriends.getFirstVisiblePosition() >= 1) {
            return;
        }

        lvAccountFriends.setSelectionFromTop(1, scrollHeight);
    }

    /**
     * Run by the Pager; it moves the loader to its next page and forces a load, but skips this
     * while a load is in progress or once the end is reached.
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

    /**
     * Passes each scroll event to both the paging listener and the tab holder, tagging it with
     * page position 1.
     */
    public class OnScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (mScrollTabHolder != null)
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 1);
        }
    }

    /**
     * Part of the ScrollTabHolder contract; this fragment ignores scroll events sent to it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
}
