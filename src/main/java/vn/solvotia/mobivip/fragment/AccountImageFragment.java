/*
 * Shows a user's image groups in a grid with a header, loaded page by page through an
 * AccountImageLoader for userId. onActivityCreated creates accountImageList and starts loader 0.
 * onLoadFinished rebuilds mDataMap and accountImageList from each non-empty result via
 * rebuildData, and a FilterAdapter binds the source keys to the dest view ids. Scroll events feed
 * a Pager that requests the next page unless a load is running or mIsReachedBottom is set, and
 * they also go to the scroll-tab holder with page position 4.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.UserInfoActivity;
import vn.solvotia.mobivip.activity.ViewImageListActivity;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.loader.AccountImageLoader;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.model.AccountImageItem;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.widget.GridViewWithHeaderAndFooter;
import vn.solvotia.mobivip.widget.ScrollTabHolderFragment;

public class AccountImageFragment extends ScrollTabHolderFragment
        implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    GridViewWithHeaderAndFooter gvImageGroup;
    EmptyLoadingView emptyLoaderAccountImage;
    BaseLoader accountImageLoader;
    FilterAdapter mAdapter;
    /**
     * Parallel to mDataMap, index for index. It is created in onActivityCreated and is null until
     * then, and item clicks read from it.
     */
    ArrayList<AccountImageItem> accountImageList;
    View view;
    LinearLayout layoutNoData;
    String userId;
    String TAG = "AccountImageFragment";
    Tracker tracker;

    private List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();
    /**
     * The value under source[i] is bound to the view with id dest[i]; both arrays must stay the
     * same length and in the same order.
     */
    private String[] source = new String[]{"text", "thumb", "total_image"};
    private int[] dest = new int[]{R.id.tvMerchantName, R.id.ivMerchantImageGroup, R.id.tvTotalMerchantImage};

    /**
     * Set by an empty result or by the loading view's no-new-data callback; it stops page requests
     * until refreshData clears it.
     */
    private boolean mIsReachedBottom = false;

    /**
     * Builds one cell map and appends it to mDataMap and accountImageList. The name is URL-decoded
     * as UTF-8, so "Caf%C3%A9+ABC" becomes "Café ABC". If decoding throws, both "text" and
     * "total_image" are left out because they share one try block, but "thumb" is still set and
     * the item is still added.
     */
    private void rebuildData(AccountImageItem imageItem) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("text", URLDecoder.decode(imageItem.getName(), "utf-8"));
            map.put("total_image", "" + imageItem.getTotalImage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        map.put("thumb", imageItem.getThumb());
        mDataMap.add(map);
        accountImageList.add(imageItem);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account_image, null);
        // Dropping the adapter means the first result after a new view builds a fresh adapter for
        // this grid, rather than reusing one bound to an earlier grid.
        mAdapter = null;
        layoutNoData = (LinearLayout) view.findViewById(R.id.layoutAccountImageNoData);
        // Records in a static field on UserInfoActivity that tab 2 is current whenever this view
        // is created.
        UserInfoActivity.currentTab = 2;
        gvImageGroup = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gvImageGroup);
        emptyLoaderAccountImage = (EmptyLoadingView) view.findViewById(R.id.emptyLoadingAccountImage);
        emptyLoaderAccountImage.setRefreshable(this);

        emptyLoaderAccountImage.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
            @Override
            public boolean onNoNewData() {
                mIsReachedBottom = true;
                return false;
            }
        });

        gvImageGroup.setOnScrollListener(new OnScroll());
        // When NEEDS_PROXY is set, a touch reports a zeroed scroll for page position 4 to the
        // holder. Returning false lets the grid still handle the touch.
        if (UserInfoActivity.NEEDS_PROXY) {
            gvImageGroup.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mScrollTabHolder != null)
                        mScrollTabHolder.onScroll(gvImageGroup, 0, 0, 0, 4);

                    return false;
                }
            });
        }
        final View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, gvImageGroup, false);

        placeHolderView.setBackgroundColor(Color.WHITE);
        // The white placeholder header sits above the first row of cells.
        gvImageGroup.addHeaderView(placeHolderView);

        // Reports a screen view named after TAG each time the view is created.
        tracker = ((GlobalApplication) getActivity().getApplication()).getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        // The tapped position indexes accountImageList directly, and that item is sent with userId
        // to ViewImageListActivity.
        gvImageGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ViewImageListActivity.class);
                intent.putExtra("User_Image", accountImageList.get(position));
                intent.putExtra("Account_Id", userId);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initLoader so that rebuildData and the click handler have a list; each
        // call here starts it empty again.
        accountImageList = new ArrayList<AccountImageItem>();

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
        // For any other id, the current field is returned unchanged and may be null.
        if (id == 0){
            accountImageLoader = new AccountImageLoader(getActivity());
            // The loading view receives this loader's progress. userId is read only when the
            // loader is created, so setUserId must come before that.
            accountImageLoader.setProgressNotifiable(emptyLoaderAccountImage);
            ((AccountImageLoader) accountImageLoader).setUserId(userId);
        }

        return accountImageLoader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
        final int id = loader.getId();
        // Work is posted to the UI thread; id is held in a final local so the Runnable can read
        // it.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (id == 0) {
                    ArrayList<AccountImageItem> newData = ((AccountImageLoader.AccountImageResult) result).accountImageList;
                    // A non-empty result hides the no-data layout and replaces every cell with the
                    // new list.
                    if ((newData != null) && (newData.size() > 0)) {
                        layoutNoData.setVisibility(View.GONE);
                        mDataMap.clear();
                        accountImageList.clear();
                        for (AccountImageItem item : newData) {
                            rebuildData(item);
                        }

                        // The adapter wraps mDataMap itself, so later results only need
                        // notifyDataSetChanged.
                        if (mAdapter == null) {
                            mAdapter = new FilterAdapter(getActivity(), mDataMap, R.layout.account_image_item, source, dest);
                            gvImageGroup.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null or empty result ends paging; the no-data layout appears only when
                        // no cells were loaded before.
                        mIsReachedBottom = true;
                        if (accountImageList.size() == 0) {
                            layoutNoData.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoData.setVisibility(View.GONE);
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
        // Does nothing before the loader exists; otherwise it reopens paging and reloads.
        if (accountImageLoader != null) {
            mIsReachedBottom = false;
            accountImageLoader.reload();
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
        // Whatever scrollHeight is passed, the grid position is not changed.
        if (scrollHeight == 0 && gvImageGroup.getFirstVisiblePosition() >= 1){

        }
    }

    /**
     * Run by the Pager; it moves the loader to its next page and forces a load, unless a load is
     * running or the end was reached.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {

        @Override
        public void run() {
            if (accountImageLoader != null && !accountImageLoader.isLoading() && !mIsReachedBottom) {
                ((AccountImageLoader) accountImageLoader).nextPage();
                ((AccountImageLoader) accountImageLoader).forceLoad();
            }
        }
    });

    /**
     * Sends each scroll event to the paging listener and to the tab holder, tagged with page
     * position 4.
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
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 4);
        }
    }

    /**
     * Required by ScrollTabHolder; scroll events sent to this fragment are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }
}
