/*
 * Lists the users who liked a restaurant or an event, loaded by UserLoader with loader id 0 and
 * paged by the Pager scroll listener until no more data comes back. rebuildData turns each User
 * into a HashMap row keyed by the names in mAdapterArrSrc. FilterAdapter binds those keys to the
 * view ids in mAdapterArrDest by index. mDataList is kept in the same order as the rows, so a tap
 * at a position opens that user's profile. The liked item's id comes from a Restaurant or Event
 * extra and must be set before the loader is created.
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

public class LikeListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
	LinearLayout layoutNoData;
	public FilterAdapter mAdapter;
	ListView lvLike;
	/**
	 * Stays 0 when neither extra is present.
	 */
	int resourceId;
	Restaurant restaurant;
	EventItem event;
	BaseLoader likeLoader;
	BaseLoader favoriteLoader;
	EmptyLoadingView likeLoading;

	ArrayList<User> mDataList;
	private boolean mIsReachedBottom = false;
	/**
	 * Row maps for the adapter; kept index-for-index with mDataList, and both are cleared and
	 * filled together.
	 */
	private List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();

	/**
	 * Paired by index with mAdapterArrDest, e.g. "itemName" fills itemUser_txtUsername. Both
	 * "resAvatar" and "resAvatarBoder" target the same avatar view.
	 */
	private String[] mAdapterArrSrc = new String[] { "itemName", "resAvatar", "resAvatarBoder", "resTotalComment",
			"resTotalPicture", "firstMark", "group_name" };

	private int[] mAdapterArrDest = new int[] { R.id.itemUser_txtUsername, R.id.itemUser_circleAvatar, R.id.itemUser_circleAvatar, R.id.itemUser_txtCommentQuanlity, R.id.itemUser_txtPictureQuanlity,
			R.id.itemUser_makeTopUser, R.id.itemUser_txtUserType };

	/**
	 * Stores the whole User under "resAvatar" and fixed zeros for the border and first-mark keys.
	 * The counts are stored as strings, e.g. 3 comments becomes "3".
	 */
	private void rebuildData(User item) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemName", item.getFullname());
		map.put("resAvatar", item);
		map.put("resAvatarBoder", 0);
		map.put("firstMark", 0);
		map.put("resTotalComment", String.valueOf(item.getTotalComment()));
		map.put("resTotalPicture", String.valueOf(item.getTotalimage()));
		map.put("group_name", item.getGroupName());
		mDataMap.add(map);
		mDataList.add(item);

	}

	private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {
		@Override
		public void run() {
			// As in the other list screens, a running load or a reached bottom blocks a new page
			// request.
			if (likeLoader != null && !likeLoader.isLoading() && !mIsReachedBottom) {
				((UserLoader) likeLoader).nextPage();
				((UserLoader) likeLoader).forceLoad();
			}
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerIndicatorDisable();
		setContentView(R.layout.fragment_activity_like_list);
		lvLike = (ListView) findViewById(R.id.lvLikeUser);
		layoutNoData = (LinearLayout) findViewById(R.id.layoutLikeNoData);
		lvLike.setOnScrollListener(mOnScrollListener);
		likeLoading = (EmptyLoadingView) findViewById(R.id.likeUserLoading);
		likeLoading.setRefreshable(this);
		// Once the loader reports no new data, paging stops until the list is refreshed.
		likeLoading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {

			@Override
			public boolean onNoNewData() {
				mIsReachedBottom = true;
				return false;
			}
		});
		mIsReachedBottom = false;

		restaurant = getIntent().getParcelableExtra("Restaurant");
		event = getIntent().getParcelableExtra("Event");
		if (restaurant != null) {
			setTitle(getResources().getString(R.string.text_like_list) + " " + restaurant.getName());
			resourceId = restaurant.getId();
		}

		// Checked after the restaurant, so when both extras are present the event's title and its
		// product id win.
		if (event != null) {
			setTitle(getResources().getString(R.string.text_like_list) + " " + event.getName());
			resourceId = event.getProductId();
		}

		mDataList = new ArrayList<User>();
		// Must come after resourceId is set, because onCreateLoader passes it to the loader.
		getSupportLoaderManager().initLoader(0, null, this);

		lvLike.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
				// Position indexes mDataList directly, which matches the rows because both lists
				// are built in the same loop.
				intent.putExtra("User", mDataList.get(position));
				startActivity(intent);
			}
		});

	}

	@Override
	public android.support.v4.content.Loader<BaseResult> onCreateLoader(int id, android.os.Bundle args) {
		if (id == 0) {
			likeLoader = new UserLoader(getApplicationContext());
			likeLoader.setProgressNotifiable(likeLoading);
			((UserLoader) likeLoader).setUserRequest(1);
			((UserLoader) likeLoader).setResId(resourceId);
			((UserLoader) likeLoader).setResType(1);
		}
		return likeLoader;

	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<BaseResult> loader, final BaseResult result) {
		final int id = loader.getId();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (id == 0) {

					ArrayList<User> newData = ((UserLoader.UserResult) result).listUser;
					if (newData != null && newData.size() > 0) {
						layoutNoData.setVisibility(View.GONE);
						// The rows are cleared and refilled in the same list object that was
						// handed to the adapter, so after the first result only
						// notifyDataSetChanged is needed.
						mDataMap.clear();
						mDataList.clear();
						for (User user : newData) {
							rebuildData(user);
						}
						if (mAdapter == null) {
							mAdapter = new FilterAdapter(LikeListActivity.this, mDataMap, R.layout.user_item, mAdapterArrSrc, mAdapterArrDest);
							lvLike.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty page ends paging but keeps any rows already shown; the no-data
						// layout appears only when the list is empty.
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
	public void onLoaderReset(android.support.v4.content.Loader<BaseResult> loader) {

	}

	@Override
	public void refreshData() {
		// Clearing the flag first lets paging resume after the reload.
		mIsReachedBottom = false;
		if (likeLoader != null) {
			likeLoader.reload();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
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
