/*
 * Shows a grid of space images for one restaurant or event, loaded page by page and opened full
 * screen on tap. The host sets a restaurant or event item before the activity is created, after
 * which loader 0 is started and built as a RestaurantGalleryLoader of the space type.
 * onLoadFinished rebuilds two parallel lists from each non-empty page: mDataMap for the
 * FilterAdapter and spaces for the image viewer. Scroll state changes request further pages until
 * an empty page or the loading view's no-new-data callback sets mIsReachedBottom. refreshData
 * clears that flag and reloads.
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
import vn.solvotia.mobivip.loader.RestaurantGalleryLoader;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;

public class ImageSpacesFragment extends Fragment implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    View view;
    GridView gvSpace;
    FilterAdapter mAdapter;
    EmptyLoadingView mEmptyLoading;
    Restaurant restaurant;
    EventItem eventItem;
    /**
     * Image strings in grid order, passed to the viewer on tap. rebuildData keeps this list
     * index-aligned with mDataMap.
     */
    ArrayList<String> spaces;
    BaseLoader mLoader;
    String TAG = "ImageSpacesFragment";
    Tracker tracker;
    /**
     * Holds one map per image under the key "image", the form FilterAdapter is given. It is
     * created with the fragment, not with the view, so it survives view recreation until the next
     * non-empty page clears it.
     */
    List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();
    LinearLayout layoutNoImage;
    /**
     * mAdapterArrSrc and mAdapterArrDest pair up by index: the "image" key of each map goes to the
     * view with id ivImageViewItem in the item layout.
     */
    private String[] mAdapterArrSrc = {
        "image"
    };
    private int[] mAdapterArrDest = {
        R.id.ivImageViewItem
    };
    /**
     * Set by an empty page or by the no-new-data callback. While it is true, scrolling requests no
     * more pages.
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
    /**
     * Appends to both lists together so that grid position i and spaces index i name the same
     * image.
     */
    private void rebuildData(String image){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("image", image);
        mDataMap.add(map);
        spaces.add(image);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mEmptyLoading exists when onCreateLoader hands it to the
        // loader. Loader id 0 is the only one this fragment builds and handles.
        getLoaderManager().initLoader(0, null, this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_image_spaces, null);
    	gvSpace = (GridView)view.findViewById(R.id.gvSpaceImages);
		layoutNoImage = (LinearLayout)view.findViewById(R.id.layoutImageSpaceNoData);
    	mEmptyLoading = (EmptyLoadingView)view.findViewById(R.id.emptyLoadingViewSpaceImages);
    	mEmptyLoading.setRefreshable(this);
    	mEmptyLoading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback(){
    	    @Override
            public boolean onNoNewData() {
                // Blocks scroll paging the same way an empty page does.
                mIsReachedBottom = true; 
                return false;
            }
    	    
    	});
    	// Each new view starts paging again, even if the old one had reached the end.
    	mIsReachedBottom = false;
        spaces = new ArrayList<String>();
		tracker = ((GlobalApplication) getActivity().getApplication())
				.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);
		gvSpace.setOnScrollListener(new AbsListView.OnScrollListener() {
            
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        Log.d(TAG, "mOnScrollListener");
		        // Called on every scroll state change, such as drag, fling and idle in turn, so
		        // one gesture can try several times. The isLoading() check skips the request while
		        // a load is reported in progress. The casts hold because mLoader is only ever a
		        // RestaurantGalleryLoader.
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
        gvSpace.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                // The position indexes spaces because the adapter's rows were built from it in the
                // same order.
                intent.putExtra("Album", spaces);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        
        return view;
    }
    @Override
    public void refreshData() {
        // Clears the end flag first so that paging resumes after the reload.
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
            // A restaurant takes precedence over an event item. If both are null, no target is
            // set.
            if(restaurant!=null){
                ((RestaurantGalleryLoader)mLoader).setRestaurant(restaurant);
            }else if(eventItem!=null){
                ((RestaurantGalleryLoader)mLoader).setEventItem(eventItem);
            }
            ((RestaurantGalleryLoader)mLoader).setType(RestaurantGalleryLoader.IMAGE_TYPE_SPACE);
        }

        return mLoader;
    }
    @Override
    public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
        if (loader.getId() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    ArrayList<String> newData = ((RestaurantGalleryLoader.GalleryResult) result).images;
                    if (newData != null && newData.size() >0) {
                        layoutNoImage.setVisibility(View.GONE);
                        // A non-empty page replaces the contents: both lists are cleared and
                        // rebuilt, so the grid shows only the latest page's images.
                        mDataMap.clear();
                        spaces.clear();
                        for (String image : newData) {
                            rebuildData(image);
                        }
                        // The first page creates the adapter on mDataMap. Later pages reuse it,
                        // reattach it if the grid was recreated, and notify it of the rebuilt
                        // list.
                        if (mAdapter == null) {
                            mAdapter = new FilterAdapter(getActivity(), mDataMap,
                                    R.layout.imageview_comment_item, mAdapterArrSrc,
                                    mAdapterArrDest);
                            gvSpace.setAdapter(mAdapter);
                        } else {
                            if (gvSpace.getAdapter() != mAdapter) {
                                gvSpace.setAdapter(mAdapter);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // An empty or null page ends paging. The no-data layout appears only when
                        // spaces is empty, so earlier images stay visible; for example, 8 images
                        // followed by an empty page keeps all 8 shown.
                        mIsReachedBottom = true;
                        if(spaces.size()==0){
                            layoutNoImage.setVisibility(View.VISIBLE);
                        }else{
                            layoutNoImage.setVisibility(View.GONE);
                        }
                    }
                }
            });
            
        }
    }
    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {
        
    }
    

}
