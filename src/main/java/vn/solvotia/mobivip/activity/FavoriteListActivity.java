/*
 * Shows, page by page, the users who favorited the restaurant or event passed in the launching
 * Intent. onCreate reads the target, sets the title and resourceId, and starts loader 0, which
 * onCreateLoader configures as a UserLoader for that resource. The Pager scroll listener asks the
 * loader for the next page until mIsReachedBottom is set by an empty result or by the loading
 * view's no-new-data callback. onLoadFinished turns each result into the row maps the
 * FilterAdapter binds, and refreshData clears the bottom flag and reloads.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.loader.UserLoader;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;

public class FavoriteListActivity extends BaseActivity 
											implements LoaderManager.LoaderCallbacks<BaseResult> ,Refreshable{
	
	String TAG = "FavoriteListActivity";
	/**
	 * Shared stop flag: set when a load brings no users, cleared on create and on refresh; while
	 * true, scrolling requests no further pages.
	 */
	private boolean mIsReachedBottom = false;
	ArrayList<User> mDataList;
	/**
	 * Kept index-aligned with mDataList, because a tapped row position is used to fetch its User
	 * from mDataList.
	 */
	private List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String,Object>>();
	public FilterAdapter mAdapter;
	/**
	 * Map keys paired by position with the view IDs in mAdapterArrDest; the user object and the 0
	 * border value both target the avatar view.
	 */
	private String[] mAdapterArrSrc = new String[] { "itemName",
			"resAvatar", "resAvatarBoder", "resTotalComment",
			"resTotalPicture", "firstMark", "group_name" };
	
	private int[] mAdapterArrDest = new int[] { R.id.itemUser_txtUsername,
			R.id.itemUser_circleAvatar, R.id.itemUser_circleAvatar,
			R.id.itemUser_txtCommentQuanlity, R.id.itemUser_txtPictureQuanlity,
			 R.id.itemUser_makeTopUser, R.id.itemUser_txtUserType };
	 /**
	  * Stays 0 if the Intent carries neither a restaurant nor an event.
	  */
	 int resourceId;
	
	EmptyLoadingView favLoading;
	ListView lvFavorite;
	LinearLayout layoutNoData;
	Restaurant restaurant;
	EventItem event;
	
	BaseLoader favoriteLoader;
	private AbsListView.OnScrollListener mOnScrollListener = new Pager(
			new Runnable() {
				@Override
				public void run() {
					// Asks for the next page only when the loader exists, is idle and the end has
					// not been reached, so repeated scroll callbacks do not stack requests.
					if (favoriteLoader != null
							&& !favoriteLoader.isLoading()
							&& !mIsReachedBottom) {
						((UserLoader) favoriteLoader).nextPage();
						((UserLoader) favoriteLoader).forceLoad();
					}
				}
			});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerIndicatorDisable();
		setContentView(R.layout.fragment_activity_favorite_list);
		
		favLoading = (EmptyLoadingView) findViewById(R.id.favotiteUserLoading);
		favLoading.setRefreshable(this);
		favLoading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
			@Override
			public boolean onNoNewData() {
				mIsReachedBottom = true;
				return false;
			}
		});
		mIsReachedBottom = false;
		lvFavorite = (ListView) findViewById(R.id.lvFavoriteUser);
		lvFavorite.setOnScrollListener(mOnScrollListener);
		layoutNoData = (LinearLayout) findViewById(R.id.layoutFavoriteNoData);
		
		restaurant = getIntent().getParcelableExtra("Restaurant");
		event = getIntent().getParcelableExtra("Event");
		if (restaurant != null) {
			setTitle(getResources().getString(R.string.text_favorite_list)
					+ " " + restaurant.getName());
			resourceId = restaurant.getId();
		}
        
        // Checked after the restaurant, so when both extras are present the event decides the
        // title and resourceId.
        if (event != null) {
			setTitle(getResources().getString(R.string.text_favorite_list)
					+ " " + event.getName());
			resourceId = event.getProductId();
		}
        mDataList = new ArrayList<User>();
        getSupportLoaderManager().initLoader(0, null, this);
        lvFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(getApplicationContext(), UserInfoActivity.class);
				// send user with intent
				i.putExtra("User", mDataList.get(position));
				startActivity(i);
			}
		});
	}
	

	/**
	 * Builds one adapter row: name, avatar source, comment and picture counts as strings, group
	 * name, and 0 for border and top mark.
	 */
	private void rebuildData(User dataItem){	

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(mAdapterArrSrc[0], dataItem.getFullname());
		map.put(mAdapterArrSrc[1], dataItem);
		map.put(mAdapterArrSrc[2], 0);
		map.put(mAdapterArrSrc[5], 0);
		map.put(mAdapterArrSrc[3],
				String.valueOf(dataItem.getTotalComment()));
		map.put(mAdapterArrSrc[4], String.valueOf(dataItem.getTotalimage()));
		map.put(mAdapterArrSrc[6], dataItem.getGroupName());
		mDataMap.add(map);
		mDataList.add(dataItem);
	}

	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
		// Only loader ID 0 is configured; any other ID returns whatever favoriteLoader already
		// holds.
		if (id == 0) {
			favoriteLoader = new UserLoader(getApplicationContext());
			favoriteLoader.setProgressNotifiable(favLoading);
			((UserLoader) favoriteLoader).setUserRequest(0);
			((UserLoader) favoriteLoader).setResId(resourceId);
			((UserLoader) favoriteLoader).setResType(1);
		}
		return favoriteLoader;
	}

	@Override
	public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
		final int id = loader.getId();
		// Posts the UI changes to the main thread, since the views and adapter data below are only
		// touched there.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (id == 0) {
					ArrayList<User> newData = ((UserLoader.UserResult) result).listUser;
					if (newData != null && newData.size() > 0) {
						layoutNoData.setVisibility(View.GONE);
						// Both lists are cleared and refilled in place, so the list shows exactly
						// the latest result, and the mDataMap object given to the adapter at
						// creation is the one updated.
						mDataMap.clear();
						mDataList.clear();
						for (User data : newData) {
							rebuildData(data);
						}
						 if (mAdapter == null) {
		                      mAdapter = new FilterAdapter(FavoriteListActivity.this, mDataMap, 
		                              R.layout.user_item, mAdapterArrSrc, mAdapterArrDest);

		                      lvFavorite.setAdapter(mAdapter);
		                  }else {
		                      mAdapter.notifyDataSetChanged();
		                  }				
					} else { // No new data
						// An empty or null result ends paging; the no-data view appears only if
						// nothing was listed before.
						mIsReachedBottom = true;
						if (mDataList.size() == 0) {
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
		// Cleared before reloading so scrolling can request pages again after a refresh.
		mIsReachedBottom = false;
		if (favoriteLoader != null) {
			favoriteLoader.reload();
		}
	}
	

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
