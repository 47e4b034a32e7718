/*
 * Shows one user's comments inside a tab of a shared scrolling tab holder and loads them page by
 * page. onActivityCreated starts loader 0, and onCreateLoader builds a CommentLoader for the user
 * id set beforehand. onLoadFinished refills the one comment list that the adapter was built over.
 * Scroll events reach both the tab holder and a Pager, whose runnable asks the loader for the next
 * page until mIsReachedBottom is set by an empty result or by the loading view's no-new-data
 * callback.
 */
package vn.solvotia.mobivip.fragment;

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

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.UserInfoActivity;
import vn.solvotia.mobivip.adapter.ViewUserCommentAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.CommentLoader;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.model.MerchantCommentItem;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.widget.ScrollTabHolderFragment;

public class AccountCommentFragment extends ScrollTabHolderFragment implements
		LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
	/**
	 * Also used as the analytics screen name.
	 */
	String TAG ="AccountCommentFragment";
	ListView lvAccountComment;
	View view;
	BaseLoader accountCommentLoader;
	ViewUserCommentAdapter commentAdapter;
	EmptyLoadingView emptyLoaderAccountComment;
	LinearLayout layoutNoComment;
	ArrayList<MerchantCommentItem> accountCommentList;
	Tracker tracker;
	String userId;
	/**
	 * Blocks further page requests; refreshData clears it only when a loader exists.
	 */
	boolean mIsReachedBottom = false;
	
	public AccountCommentFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_account_comment, null);
		layoutNoComment = (LinearLayout) view
				.findViewById(R.id.layoutAccountCommentNoData);		
		lvAccountComment = (ListView) view.findViewById(R.id.lvAccountComments);
		emptyLoaderAccountComment = (EmptyLoadingView) view
				.findViewById(R.id.emptyLoadingAccountComment);
		emptyLoaderAccountComment.setRefreshable(this);

		// Stops the pager from requesting more pages; true is the value returned to
		// EmptyLoadingView.
		emptyLoaderAccountComment.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
			@Override
			public boolean onNoNewData() {
				
				mIsReachedBottom = true;
				return true;
			}
		});
				
		tracker = ((GlobalApplication) getActivity().getApplication()).getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);
		
		accountCommentList = new ArrayList<MerchantCommentItem>();
		// The adapter is bound once to accountCommentList, which is never replaced, only cleared
		// and refilled, so notifyDataSetChanged is enough to update it.
		commentAdapter = new ViewUserCommentAdapter(getActivity(), getActivity().getApplicationContext(), accountCommentList);

		lvAccountComment.setAdapter(commentAdapter);
		lvAccountComment.setOnScrollListener(new OnScroll());
		
		// Each touch reports a zero scroll to the tab holder, always with page position 0;
		// returning false lets the list still handle the touch.
		if (UserInfoActivity.NEEDS_PROXY) {
			lvAccountComment.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mScrollTabHolder != null) {
						mScrollTabHolder.onScroll(lvAccountComment, 0, 0, 0, 0);
					}
					
					return false;
				}
			});
		}

		// The header takes list position 0, which adjustScroll accounts for by selecting row 1.
		View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, lvAccountComment, false);
		placeHolderView.setBackgroundColor(Color.WHITE);
		lvAccountComment.addHeaderView(placeHolderView);
				
		return view;
		
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case 0:
			accountCommentLoader = (BaseLoader) new CommentLoader(getActivity());
			
			((CommentLoader) accountCommentLoader).setUserId(userId);
						
			accountCommentLoader.setProgressNotifiable(emptyLoaderAccountComment);
			break;
		default:
			break;
		}
		// For an id other than 0 this returns whatever loader the field already held.
		return accountCommentLoader;
	}

	@Override
	public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
		final int id = loader.getId();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (id) {
				case 0:
					ArrayList<MerchantCommentItem> newData = ((CommentLoader.CommentResult) result).comments;
				
					if (newData != null && newData.size() > 0) {
						layoutNoComment.setVisibility(View.GONE);
						if (commentAdapter != null) {
						
							// A non-empty result replaces all shown comments rather than appending
							// to them.
							accountCommentList.clear();
							accountCommentList.addAll(newData);
							commentAdapter.notifyDataSetChanged();
						}
					} else {
						
						// A null or empty result ends paging; the no-data layout shows only when
						// no comments are displayed.
						mIsReachedBottom = true;
						if (accountCommentList.size() == 0) {
							layoutNoComment.setVisibility(View.VISIBLE);
						} else {
							layoutNoComment.setVisibility(View.GONE);
						}
					}
					break;

				default:
					break;
				}
			}
		});
		
	}

	@Override
	public void onLoaderReset(Loader<BaseResult> loader) {
	}
	
	public class OnScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// The tab holder is told first, always with page position 0, and then the pager gets
			// the same event.
			if (mScrollTabHolder != null)
				mScrollTabHolder.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount, 0);
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}
	
	private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {
		@Override
		public void run() {
			// Skipped while a load is running or after the bottom is reached; otherwise the loader
			// advances a page and is forced to load it.
			if (accountCommentLoader != null && !accountCommentLoader.isLoading() && !mIsReachedBottom) {
				
				((CommentLoader)accountCommentLoader).nextPage();
				((CommentLoader)accountCommentLoader).forceLoad();
			}
		}
	});

	@Override
	public void refreshData() {
		if (accountCommentLoader != null) {
			mIsReachedBottom = false;
			accountCommentLoader.reload();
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
		// With a zero height and the header already off screen nothing moves; otherwise the first
		// comment row is placed scrollHeight pixels from the top.
		if (scrollHeight == 0 && lvAccountComment.getFirstVisiblePosition() >= 1) {
			return;
		}

		lvAccountComment.setSelectionFromTop(1, scrollHeight);
		
	}

	
	
}
