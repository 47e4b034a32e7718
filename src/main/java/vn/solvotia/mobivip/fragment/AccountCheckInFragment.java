/*
 * Shows one user's restaurant list inside a tab of a shared scrolling tab holder and loads it page
 * by page. onActivityCreated starts loader 0. onCreateLoader builds a ListRestaurantLoader from
 * the user id and request type set beforehand. onLoadFinished turns each returned Restaurant into
 * a row map for FilterAdapter and keeps the Restaurant objects in a parallel list for click
 * handling. Scroll events go both to a Pager, whose runnable requests the next page, and to the
 * tab holder; mIsReachedBottom stops paging once an empty result or the loading view's no-new-data
 * callback arrives.
 */
package vn.solvotia.mobivip.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.DetailsActivity;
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

public class AccountCheckInFragment extends ScrollTabHolderFragment implements
		LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {

	/**
	 * Also used as the analytics screen name sent from onCreateView.
	 */
	String TAG = "AccountCheckInFragment";
	View view;
	ListView lvAccountFriends;
	FilterAdapter mAdapter;
	EmptyLoadingView emptyLoadingAccountCheckIn;
	LinearLayout layoutNoCheckIn;
	BaseLoader mLoader;
	String userId;

	public int getAccountRequestType() {
		return accountRequestType;
	}

	public void setAccountRequestType(int accountRequestType) {
		this.accountRequestType = accountRequestType;
	}

	/**
	 * Copied into the loader only when it is 8, 10 or 11, so it must be set before
	 * onActivityCreated creates the loader.
	 */
	int accountRequestType;
	/**
	 * Holds the Restaurant behind each adapter row, in the same order as mDataMap, so a clicked
	 * row index maps straight to its item.
	 */
	List<Restaurant> restaurantList;
	/**
	 * Set when no further pages should be requested; only refreshData clears it.
	 */
	boolean mIsReachedBottom = false;
	List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();
	/**
	 * source[i] is bound to the view id dest[i], so both arrays must keep the same length and
	 * order, and each key must match one written by rebuildData.
	 */
	String[] source = new String[]{"thumb", "name", "address",
			"total_comment", "total_like", "rating", "distance"};

	int[] dest = new int[]{R.id.ivMerchantThumbnail, R.id.tvMerchantName, R.id.tvMerchantAddress,
			R.id.tvTotalComment, R.id.tvTotalLike, R.id.ratingBarAvgUserRating,
			R.id.tvDistance};

	private static final String ARG_POSITION = "Position";

	private int mPosition;

	Tracker tracker;



	public AccountCheckInFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_account_checkin, null);
		layoutNoCheckIn = (LinearLayout) view
				.findViewById(R.id.layoutAccountCheckInNoData);
		lvAccountFriends = (ListView) view.findViewById(R.id.lvAccountFriends);

		emptyLoadingAccountCheckIn = (EmptyLoadingView) view
				.findViewById(R.id.emptyLoadingAccountCheckIn);

		emptyLoadingAccountCheckIn.setRefreshable(this);

		// A ListView holds a single scroll listener, so OnScroll forwards each event to both the
		// pager and the tab holder.
		lvAccountFriends.setOnScrollListener(new OnScroll());
		// On every touch the tab holder gets a zero scroll report for this tab; returning false
		// leaves the touch to the list itself.
		if (UserInfoActivity.NEEDS_PROXY) {
			lvAccountFriends.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mScrollTabHolder != null) {
						mScrollTabHolder.onScroll(lvAccountFriends, 0, 0, 0,
								mPosition);
					}

					return false;
				}
			});
		}

		// The header takes list position 0, so item positions in the click handler and in
		// adjustScroll are shifted by one.
		View placeHolderView = inflater.inflate(
				R.layout.view_header_placeholder, lvAccountFriends, false);

		placeHolderView.setBackgroundColor(Color.WHITE);
		lvAccountFriends.addHeaderView(placeHolderView);

		// Marking the bottom reached stops the pager runnable from asking for more pages; false is
		// the value handed back to EmptyLoadingView.
		emptyLoadingAccountCheckIn.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
			@Override
			public boolean onNoNewData() {

				mIsReachedBottom = true;
				return false;
			}
		});

		// getArguments() must be non-null; a missing key yields 0. mPosition identifies this tab
		// in every call to the tab holder.
		mPosition = getArguments().getInt(ARG_POSITION);
		Log.d(TAG, "mPosition: " + mPosition);

		tracker = ((GlobalApplication) getActivity().getApplication())
				.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);

		restaurantList = new ArrayList<Restaurant>();

		lvAccountFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the placeholder header
				int index = position - lvAccountFriends.getHeaderViewsCount();
				// A click on the header gives index -1 and is ignored; with one header, position 3
				// maps to restaurantList index 2.
				if (index < 0 || index >= restaurantList.size()) {
					return;
				}
				Restaurant restaurant = restaurantList.get(index);
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				intent.putExtra("Restaurant", restaurant);
				startActivity(intent);
			}
		});

		return view;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Id 0 is the only id onCreateLoader handles, and the loader reads userId and
		// accountRequestType at that point.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case 0:
				mLoader = (BaseLoader) new ListRestaurantLoader(getActivity());
				// Any other request type leaves the loader's own default.
				if (getAccountRequestType() == 8) {
					((ListRestaurantLoader) mLoader).setRequestType(8);
				} else if (getAccountRequestType() == 10) {
					((ListRestaurantLoader) mLoader).setRequestType(10);
				} else if (getAccountRequestType() == 11) {
					((ListRestaurantLoader) mLoader).setRequestType(11);
				}

				((ListRestaurantLoader) mLoader).setUserId(userId);
				mLoader.setProgressNotifiable(emptyLoadingAccountCheckIn);
				break;
		}
		// For an id other than 0, whatever mLoader already held is returned.
		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
		final int id = loader.getId();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (id) {
					case 0:

						List<Restaurant> newData = ((ListRestaurantLoader.Result) result).mRestaurants;

						if (newData != null && newData.size() > 0) {
							layoutNoCheckIn.setVisibility(View.GONE);

							// A non-empty result replaces every row; both lists are cleared and
							// rebuilt together so their indexes stay aligned.
							mDataMap.clear();
							restaurantList.clear();

							for (Restaurant item : newData) {

								rebuildData(item);
							}

							// The adapter is built on the first non-empty result over mDataMap;
							// later results refill that same list and only notify the adapter.
							if (mAdapter == null) {
								mAdapter = new FilterAdapter(getActivity(), mDataMap,
										R.layout.item_restaurant_new, source, dest);
								lvAccountFriends.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
						} else {


							// A null or empty result ends paging, and the no-data layout appears
							// only when nothing has been shown yet.
							mIsReachedBottom = true;

							if (restaurantList.size() == 0) {
								layoutNoCheckIn.setVisibility(View.VISIBLE);
							} else {
								layoutNoCheckIn.setVisibility(View.GONE);
							}


						}
						break;
				}
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<BaseResult> loader) {
	}

	private void rebuildData(Restaurant resItem) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("thumb", resItem.getThumb());
		map.put("name", resItem.getName());
		map.put("address", resItem.getAddress());
		map.put("total_comment", "" + resItem.getTotalReview());
		map.put("total_like", "" + resItem.getTotalLike());
		// Halves the average for the rating bar; an average of 8 becomes 8 / 10 * 5 = 4.0.
		map.put("rating", Float.valueOf(resItem.getAvgRating()) / 10 * 5);
		// Distance is measured from the user location held by GlobalApplication.
		map.put("distance", resItem.getDistanceToLocationWithoutUnit((GlobalApplication.getInstance()).getUserLocation()));
		mDataMap.add(map);

		restaurantList.add(resItem);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {
		@Override
		public void run() {
			// Skipped while a load is running or after the bottom is reached; otherwise the loader
			// moves to the next page and is forced to load it.
			if (mLoader != null && !mLoader.isLoading() && !mIsReachedBottom) {

				((ListRestaurantLoader) mLoader).nextPage();


				((ListRestaurantLoader) mLoader).forceLoad();
			}
		}
	});

	public class OnScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				 int visibleItemCount, int totalItemCount) {

			// The pager sees the event before the tab holder, and the tab holder gets mPosition so
			// it knows which tab scrolled.
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			if (mScrollTabHolder != null)
				mScrollTabHolder.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount, mPosition);
		}
	}

	@Override
	public void refreshData() {
		// Cleared before reloading so paging can resume after a refresh that follows an empty
		// result.
		mIsReachedBottom = false;
		if (mLoader != null) {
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {

	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// A zero height with the header already scrolled off leaves the list alone; otherwise row
		// 1, the first item below the header, is placed scrollHeight pixels from the top, e.g. 120
		// keeps the list aligned with a header shifted by 120.
		if (scrollHeight == 0 && lvAccountFriends.getFirstVisiblePosition() >= 1) {
			return;
		}

		lvAccountFriends.setSelectionFromTop(1, scrollHeight);
	}


}
