/*
 * Shows a grid of member images for one restaurant or event, fetched page by page through a
 * gallery loader and opened full screen on tap. The host sets a restaurant or event item before
 * the activity is created. onActivityCreated then starts loader 0, which onCreateLoader builds as
 * a RestaurantGalleryLoader bound to that target and to the view's loading indicator. Each
 * finished load reaches onLoadFinished, which copies a non-empty page into memberImages and fills
 * the grid, or marks the end of data when a page is empty. Scroll state changes ask for the next
 * page until mIsReachedBottom is set, and refreshData clears that flag and reloads.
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

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.ViewImageActivity;
import vn.solvotia.mobivip.adapter.MerchantGridviewImageAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.RestaurantGalleryLoader;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;

public class ImageMemberFragment extends Fragment implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    View view;
    GridView gvMemberImages;
    MerchantGridviewImageAdapter adapter;
    EmptyLoadingView mEmptyLoading;
    Restaurant restaurant;
    EventItem eventItem;
    /**
     * The only loader this fragment creates. onCreateLoader always assigns a
     * RestaurantGalleryLoader here, which is why the scroll listener can cast it.
     */
    BaseLoader mLoader;
    String TAG = "ImageMemberFragment";
    Tracker tracker;
    /**
     * Backing list for the grid and the album handed to the image viewer, so a tapped grid
     * position is also an index into it. Each onCreateView creates it again, empty.
     */
    ArrayList<String> memberImages;
    LinearLayout layoutNoImage;
    /**
     * Set once a page comes back empty or the loading view reports no new data. While true,
     * scrolling requests no more pages. Only onCreateView and refreshData set it back to false.
     */
    boolean mIsReachedBottom = false;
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
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only one onCreateLoader builds and onLoadFinished handles. This runs
        // after onCreateView, so mEmptyLoading is already set when the loader takes it as its
        // progress target. If loader 0 already exists, the LoaderManager reuses it instead of
        // calling onCreateLoader again.
        getLoaderManager().initLoader(0, null, this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_image_member, null);
		layoutNoImage = (LinearLayout)view.findViewById(R.id.layoutImageMemberNoData);
    	gvMemberImages = (GridView)view.findViewById(R.id.gvMemberImages);
    	mEmptyLoading = (EmptyLoadingView)view.findViewById(R.id.emptyLoadingViewMemberImages);
    	mEmptyLoading.setRefreshable(this);
        mEmptyLoading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback(){
            @Override
            public boolean onNoNewData() {
                // Stops scroll-driven paging, just as an empty page does.
                mIsReachedBottom = true; 
                return false;
            }
            
        });
        // A new view starts paging afresh, even when the previous view had reached the end.
        mIsReachedBottom = false;
        memberImages = new ArrayList<String>();
		// Sends one screen view hit under the name in TAG each time the view is built.
		tracker = ((GlobalApplication) getActivity().getApplication())
				.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);

        gvMemberImages.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change, not only at the bottom of the grid, so a drag
                // that ends in a fling can reach this several times. The isLoading() check skips
                // the request while the loader reports a load in progress.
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
        gvMemberImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole list and the tapped position so the viewer can open at that
                // image.
                Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                intent.putExtra("Album", memberImages);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        
        return view;
    }
    @Override
    public void refreshData() {
        // Cleared before reloading so that an empty result from an earlier page no longer blocks
        // scrolling.
        mIsReachedBottom = false;
        if (mLoader != null) {
            mLoader.reload();
        }
    }
    @Override
    public Loader<BaseResult> onCreateLoader(int loaderId, Bundle args) {
        if (loaderId == 0) {
            mLoader = new RestaurantGalleryLoader(getActivity());
            mLoader.setProgressNotifiable(mEmptyLoading);
            // A restaurant wins over an event item when both are set. With neither set, the loader
            // gets no target.
            if(restaurant!=null){
                ((RestaurantGalleryLoader)mLoader).setRestaurant(restaurant);
            }else if(eventItem!=null){
                ((RestaurantGalleryLoader)mLoader).setEventItem(eventItem);
            }
            ((RestaurantGalleryLoader)mLoader).setType(RestaurantGalleryLoader.IMAGE_TYPE_MEMBER);
        }

        return mLoader;
    }
    @Override
    public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
        if (loader.getId() == 0) {
            // Switches to the UI thread before touching the grid, the list and the no-data layout.
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // The cast holds because loader 0 is always a RestaurantGalleryLoader.
                    ArrayList<String> newData = ((RestaurantGalleryLoader.GalleryResult) result).images;
                    // A non-empty page replaces the whole list. The adapter is created on the
                    // first page of each view and only notified after that.
                    if (newData != null && newData.size()>0) {
                        layoutNoImage.setVisibility(View.GONE);
                        memberImages.clear();
                        for (String image : newData) {
                            memberImages.add(image);
                        }
                        Log.d(TAG, "newData Size: "+newData.size());
                        if (adapter == null || gvMemberImages.getAdapter() != adapter) {
                            adapter = new MerchantGridviewImageAdapter(getActivity(),
                                    memberImages);
                            gvMemberImages.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // For a null or empty page, paging stops and the no-data layout shows only
                        // if nothing was loaded before. For example, a first page of 12 images
                        // followed by an empty page leaves 12 in the grid with the layout hidden.
                        mIsReachedBottom = true;
                        if(memberImages.size()==0){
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
     * Nothing is released here; the grid and list keep their last contents.
     */
    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {
        
    }
    

}
