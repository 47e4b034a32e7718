/*
 * Shows food images for a restaurant or an event in a grid, loads them page by page, and opens a
 * full-screen viewer on tap. The host sets the restaurant or the event before the loader is
 * created. Changes in scroll state request the next page until the loading view or an empty result
 * sets mIsReachedBottom. refreshData clears that flag and reloads. Each result is copied into
 * mDataMap for the adapter and into foods for the viewer, and the two lists are kept in step.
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

public class ImageFoodsFragment extends Fragment implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {

	String TAG = "ImageFoodsFragment";
	View view;
	GridView gvFoods;
	ArrayList<String> foods;
	BaseLoader mLoader;
	Restaurant restaurant;
	EventItem eventItem;
	EmptyLoadingView mEmptyLoading;
	LinearLayout layoutNoImage;
	FilterAdapter mAdapter;
	/**
	 * Rows for FilterAdapter; each map holds one image URL under the "image" key.
	 */
	List<HashMap<String, Object>> mDataMap = new ArrayList<>();
	/**
	 * The "image" key is bound to the view id at the same index in mAdapterArrDest.
	 */
	private String[] mAdapterArrSrc = new String[] { "image" };
	private int[] mAdapterArrDest = new int[] { R.id.ivImageViewItem };

	/**
	 * Once true, scrolling stops requesting pages until refreshData or a new view resets it.
	 */
	boolean mIsReachedBottom = false;
	Tracker tracker;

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
	 * Adds the URL to both lists together, so a grid position matches the index in foods that the
	 * viewer receives.
	 */
	private void rebuildData(String Url) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("image", Url);
		mDataMap.add(map);
		foods.add(Url);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the one matched in onCreateLoader and onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_image_foods, null);
		layoutNoImage = (LinearLayout) view.findViewById(R.id.layoutImageFoodNoData);
		gvFoods = (GridView) view.findViewById(R.id.gvFoodImages);

		mEmptyLoading = (EmptyLoadingView) view.findViewById(R.id.emptyLoadingViewFoodImages);
		mEmptyLoading.setRefreshable(this);
		// When the loading view reports that no new data arrived, further page requests from
		// scrolling are stopped.
		mEmptyLoading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {

			@Override
			public boolean onNoNewData() {
				mIsReachedBottom = true;
				return false;
			}
		});

		if (eventItem != null) {
			Log.d(TAG, "Event Id: " + eventItem.getId());
		}
		// A newly created view starts paging again even if an earlier view had reached the end.
		mIsReachedBottom = false;
		// foods is recreated here while mDataMap is not; both are cleared together when a
		// non-empty result arrives.
		foods = new ArrayList<>();

		tracker = ((GlobalApplication) getActivity().getApplication())
				.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);

		gvFoods.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "mOnScrollListener");

				// Request the next page whenever scrolling changes state and more data may exist
				if (mLoader != null && !mLoader.isLoading() && !mIsReachedBottom) {
					((RestaurantGalleryLoader) mLoader).nextPage();
					((RestaurantGalleryLoader) mLoader).forceLoad();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Do nothing
			}
		});

		gvFoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent intent = new Intent(getActivity(), ViewImageActivity.class);
				// Sends the full URL list with the tapped index, so the viewer opens at that image
				// within the album.
				intent.putExtra("Album", foods);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void refreshData() {
		// Cleared before reloading so scrolling can request pages again after the refresh.
		mIsReachedBottom = false;
		if (mLoader != null)
			mLoader.reload();
	}

	@Override
	public Loader<BaseResult> onCreateLoader(int loaderId, Bundle args) {
		// When both a restaurant and an event are set, the restaurant is the one passed to the
		// loader.
		if (loaderId == 0) {
			mLoader = new RestaurantGalleryLoader(getActivity());
			mLoader.setProgressNotifiable(mEmptyLoading);
			if (restaurant != null) {
				((RestaurantGalleryLoader) mLoader).setRestaurant(restaurant);
			} else if (eventItem != null) {
				((RestaurantGalleryLoader) mLoader).setEventItem(eventItem);
			}
			((RestaurantGalleryLoader) mLoader).setType(RestaurantGalleryLoader.IMAGE_TYPE_FOOD);
		}
		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
		final int id = loader.getId();

		// Results from any loader id other than 0 are ignored.
		if (id == 0) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<String> newData = ((RestaurantGalleryLoader.GalleryResult) result).images;
					if (newData != null && newData.size() > 0) {
						Log.d(TAG, "newData Size: " + newData.size());
						layoutNoImage.setVisibility(View.GONE);
						// Each non-empty result replaces the grid contents instead of appending.
						// The adapter keeps a reference to mDataMap, so clearing and refilling
						// that same list and notifying is enough once the grid has the adapter.
						mDataMap.clear();
						foods.clear();
						for (String url : newData) {
							rebuildData(url);
						}
						// Created once and reused, because it reads the mDataMap list that is
						// refilled in place.
						if (mAdapter == null) {
							mAdapter = new FilterAdapter(getActivity(), mDataMap, R.layout.imageview_comment_item,
									mAdapterArrSrc, mAdapterArrDest);
						}
						// The first result attaches the adapter; later results only notify it.
						if (gvFoods.getAdapter() != mAdapter)
							gvFoods.setAdapter(mAdapter);
						else
							mAdapter.notifyDataSetChanged();
					} else {
						// A null or empty result marks the end of paging. The no-image notice
						// shows only when nothing has been loaded, so an empty first page shows
						// it, while an empty later page keeps the images already on screen.
						mIsReachedBottom = true;
						if (foods.size() == 0) {
							layoutNoImage.setVisibility(View.VISIBLE);
						} else {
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
