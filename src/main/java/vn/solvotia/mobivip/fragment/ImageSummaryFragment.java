/*
 * Shows a grid of summary images for one restaurant or event, fetched page by page through a
 * gallery loader and opened full screen on tap. The host sets a restaurant or event item before
 * the activity is created. onActivityCreated then starts loader 0, which onCreateLoader builds as
 * a RestaurantGalleryLoader of the summary type, with the loading view as its progress target.
 * From each non-empty page, onLoadFinished rebuilds mDataMap, which feeds the FilterAdapter, and
 * summaries, which goes to the image viewer. Scroll events request the next page until
 * mIsReachedBottom is set by an empty page or the no-new-data callback, and refreshData clears the
 * flag and reloads.
 */
package vn.solvotia.mobivip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.ViewImageActivity;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.loader.RestaurantGalleryLoader;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;

public class ImageSummaryFragment extends Fragment implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    View view;
    GridView gvSummary;
    FilterAdapter mAdapter;
    EmptyLoadingView mEmptyLoading;
    Restaurant restaurant;
    EventItem eventItem;
    /**
     * Image strings in grid order, sent to the viewer on tap. rebuildData keeps this list
     * index-aligned with mDataMap.
     */
    ArrayList<String> summaries;
    BaseLoader mLoader;
    String TAG = "ImageSummaryFragment";
    Tracker tracker;
    /**
     * Rows for FilterAdapter, one map per image under the key "image". It is cleared in
     * onCreateView and on each non-empty page.
     */
    List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();
    LinearLayout layoutNoImage;
    /**
     * Paired by index with mAdapterArrDest: the map key "image" binds to the item view
     * ivImageViewItem.
     */
    private String[] mAdapterArrSrc = {
        "image"
    };
    private int[] mAdapterArrDest = {
        R.id.ivImageViewItem
    };
    boolean mIsReachedBottom = false;
    /**
     * Pager wraps the same guarded next-page step as the grid's inline listener. It asks for
     * another page only when a loader exists, is not loading, and the end has not been reached.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {
        @Override
        public void run() {
        	if(mLoader!=null 
        			&& !mLoader.isLoading()
                    && !mIsReachedBottom){
        		((RestaurantGalleryLoader)mLoader).nextPage();
        		((RestaurantGalleryLoader)mLoader).forceLoad();
            }
        }
    });
    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public EventItem getEventItem() {
        return eventItem;
    }

    public void setEventItem(EventItem eventItem) {
        this.eventItem = eventItem;
    }
    /**
     * Adds to both lists in one step so that position i in the grid and index i in summaries name
     * the same image.
     */
    private void rebuildData(String image){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("image", image);
        mDataMap.add(map);
        summaries.add(image);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader 0 is created after onCreateView has set mEmptyLoading, which onCreateLoader
        // passes to the loader. An existing loader 0 is reused without calling onCreateLoader
        // again.
        getLoaderManager().initLoader(0, null, this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_images_summary, null);
    	layoutNoImage = (LinearLayout)view.findViewById(R.id.layoutImageMemberNoData);
    	mEmptyLoading = (EmptyLoadingView)view.findViewById(R.id.emptyLoadingViewSummaryImages);
    	gvSummary = (GridView)view.findViewById(R.id.gvSummaryImages);
    	mEmptyLoading.setRefreshable(this);
        mEmptyLoading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback(){
            @Override
            public boolean onNoNewData() {
                // Stops scroll paging, as an empty page does.
                mIsReachedBottom = true; 
                return false;
            }
        });
        gvSummary.setOnScrollListener(mOnScrollListener);
        tracker = ((GlobalApplication) getActivity().getApplication())
				.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);
        // Each new view gets a fresh list and cleared rows, and mIsReachedBottom is reset so
        // paging starts again.
        summaries = new ArrayList<String>();
        mDataMap.clear();
        mIsReachedBottom = false;
        // Fires on each scroll state change (drag, fling, idle), so one gesture may reach it
        // several times. nextPage and forceLoad run only while the loader reports no load in
        // progress, and the casts hold because mLoader is always a RestaurantGalleryLoader.
        gvSummary.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "mOnScrollListener");
                if(mLoader!=null 
                        && !mLoader.isLoading()
                        && !mIsReachedBottom){
                    ((RestaurantGalleryLoader)mLoader).nextPage();
                    ((RestaurantGalleryLoader)mLoader).forceLoad();
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });

        gvSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                // The tapped position indexes summaries, since the adapter rows came from it in
                // the same order.
                intent.putExtra("Album", summaries);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        
        return view;
    }
    @Override
    public void refreshData() {
        // Reset before reloading so that an earlier empty page no longer stops paging.
        mIsReachedBottom = false;
        if (mLoader != null)
            mLoader.reload();
    }
    @Override
    public Loader<BaseResult> onCreateLoader(int loaderId, Bundle args) {
        if (loaderId == 0) {
            mLoader = new RestaurantGalleryLoader(getActivity());
            mLoader.setProgressNotifiable(mEmptyLoading);
            // The restaurant is used when set, and the event item otherwise. With neither set, the
            // loader gets no target.
            if(restaurant!=null){
                ((RestaurantGalleryLoader)mLoader).setRestaurant(restaurant);
            }else if(eventItem!=null){
                ((RestaurantGalleryLoader)mLoader).setEventItem(eventItem);
            }
            ((RestaurantGalleryLoader)mLoader).setType(RestaurantGalleryLoader.IMAGE_TYPE_SUMMARY);
        }

        return mLoader;
    }
    @Override
    public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
        if (loader.getId() == 0) {
            // Moves the list and view updates onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // The cast holds because loader 0 is always built as a
                    // RestaurantGalleryLoader.
                    ArrayList<String> newData = ((RestaurantGalleryLoader.GalleryResult) result).images;
                    // A non-empty page clears both lists and rebuilds them from the new images.
                    // The adapter is created on the first page, attached to each new grid, and
                    // otherwise only notified.
                    if (newData != null && newData.size()>0) {
                        layoutNoImage.setVisibility(View.GONE);
                        mDataMap.clear();
                        summaries.clear();
                        for (String image : newData) {
                            rebuildData(image);
                        }
                        if (mAdapter == null) {
                            mAdapter = new FilterAdapter(getActivity(), mDataMap,
                                    R.layout.imageview_comment_item, mAdapterArrSrc,
                                    mAdapterArrDest);
                            gvSummary.setAdapter(mAdapter);
                        } else if (gvSummary.getAdapter() != mAdapter) {
                            gvSummary.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // For a null or empty page, paging stops and the no-data layout shows only
                        // if summaries is empty. After a first page of 6 images, an empty next
                        // page keeps those 6 visible with the layout hidden.
                        mIsReachedBottom = true;
                        if(summaries.size()==0){
                            layoutNoImage.setVisibility(View.VISIBLE);
                        }else{
                            layoutNoImage.setVisibility(View.GONE);
                        }
                    }
                }
            });
            
        }
    }
    /**
     * Nothing is released; the grid keeps its last rows.
     */
    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {
        
    }
    

}
