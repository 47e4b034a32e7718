/*
 * Lists top members in a ListView, fed by a UserLoader in request mode 3 through the support
 * LoaderManager. onLoadFinished turns each user into a row map for FilterAdapter and keeps a
 * parallel list of User objects, which the click handler uses to open UserInfoActivity. A Pager
 * scroll listener asks the loader for the next page while mIsReachedBottom is false. That flag is
 * set by an empty result or by the loading view's no-new-data callback, and refreshData clears it.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;

public class TopMemberActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
	String TAG = "TopMemberActivity";
	public ListView mList;
	public EmptyLoadingView mLoadingView;
	public BaseLoader mLoader;
	// Data
	public FilterAdapter mAdapter;
	public ArrayList<User> mDataList;

	private List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();
	/**
	 * Row map keys paired by index with the view ids in mAdapterArrDest; both arrays hold eight
	 * entries, and resAvatar and resAvatarBoder both bind to the same avatar view.
	 */
	private String[] mAdapterArrSrc = new String[] { "itemName", "resAvatar",
			"resAvatarBoder", "resTotalComment", "resTotalPicture", "firstMark",
			"group_name", "add_friend" };
	private int[] mAdapterArrDest = new int[] { R.id.itemUser_txtUsername,
			R.id.itemUser_circleAvatar, R.id.itemUser_circleAvatar,
			R.id.itemUser_txtCommentQuanlity, R.id.itemUser_txtPictureQuanlity,
			R.id.itemUser_makeTopUser, R.id.itemUser_txtUserType,
			R.id.itemUser_btnFriendAdd };

	private boolean mIsReachedBottom = false;

	/**
	 * Appends to mDataMap and mDataList together, so a list position indexes the same user in
	 * both, which the item click handler relies on.
	 */
	private void rebuildData(User item) {
		HashMap<String, Object> row = new HashMap<String, Object>();

		row.put("itemName", item.getFullname());
		// The whole User object is stored under this key rather than a string.
		row.put("resAvatar", item);
		row.put("resAvatarBoder", 0);
		row.put("firstMark", item.getFullname());
		row.put("group_name", item.getGroupName());
		row.put("resTotalComment", String.valueOf(item.getTotalComment()));
		row.put("resTotalPicture", String.valueOf(item.getTotalimage()));
		// Only shows a notice that the feature is in progress; a duration of 0 equals
		// Toast.LENGTH_SHORT.
		row.put("add_friend", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				(Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.text_noti_function_is_progressing),
						0)).show();
			}
		});

		mDataMap.add(row);
		mDataList.add(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_member);

		mList = (ListView) findViewById(R.id.lvTopMember);
		mLoadingView = (EmptyLoadingView) findViewById(R.id.topMemberLoading);
		mLoadingView.setRefreshable(this);

		setTitle(getResources().getString(R.string.text_top_member));

		// Data Source
		mDataList = new ArrayList<User>();

		mIsReachedBottom = false;
		mLoadingView
				.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
					// Stops further paging when the loading view reports no new data.
					@Override
					public boolean onNoNewData() {
						mIsReachedBottom = true;
						return false;
					}
				});

		mList.setOnScrollListener(mOnScrollListener);
		getSupportLoaderManager().initLoader(0, null, this);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Log.d(TAG, mDataList.get(index).getAvatarUrl());
				Intent intent = new Intent(getApplicationContext(),
						UserInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The ListView index maps straight to mDataList because rows and users are
				// appended in step.
				User user = mDataList.get(index);
				intent.putExtra("User", user);
				startActivity(intent);
			}
		});
	}

	@Override
	protected int getSelfNavDrawerItem() {
		return NAVDRAWER_ITEM_TOP_MEMBER;
	}

	private AbsListView.OnScrollListener mOnScrollListener = new Pager(
			new Runnable() {

				@Override
				public void run() {
					// Pages only when a loader exists, is idle and more data may remain; nextPage
					// advances the page and forceLoad starts the fetch.
					if (mLoader != null && !mLoader.isLoading()
							&& !mIsReachedBottom) {
						((UserLoader) mLoader).nextPage();
						((UserLoader) mLoader).forceLoad();
					}
				}
			});

	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle arg1) {

		// Only id 0 is served; any other id gets null.
		if (id == 0) {
			mLoader = new UserLoader(getApplicationContext());
			mLoader.setProgressNotifiable(mLoadingView);
			((UserLoader) mLoader).setUserRequest(3);
			return mLoader;
		} else
			return null;
	}

	@Override
	public void onLoadFinished(Loader<BaseResult> loader, final BaseResult data) {

		final int id = loader.getId();

		// Applies the result on the UI thread, since it changes the adapter's backing list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (id == 0) {
					ArrayList<User> newData = ((UserLoader.UserResult) data).listUser;
					// An empty or missing page marks the end, and the existing rows are left
					// untouched.
					if (newData == null || newData.size() <= 0) {
						mIsReachedBottom = true;
					} else {
						// Rows are rebuilt from this result alone, and users with a null id are
						// skipped in both lists.
						mDataMap.clear();
						mDataList.clear();

						for (User item : newData) {
							if (item.getId() == null) {
								continue;
							}
							rebuildData(item);
						}

						// The first result creates and attaches the adapter. Later results reuse
						// the same mDataMap instance, so notifyDataSetChanged is enough.
						if (mAdapter == null) {
							mAdapter = new FilterAdapter(TopMemberActivity.this,
									mDataMap, R.layout.user_item, mAdapterArrSrc,
									mAdapterArrDest);
							mList.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

	}

	@Override
	public void onLoaderReset(Loader<BaseResult> arg0) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}

	@Override
	public void refreshData() {
		// Clears the end flag so scrolling can page again, then reloads.
		mIsReachedBottom = false;
		if (mLoader != null)
			mLoader.reload();
	}
}
