/*
 * Loads a user's image groups from the server one page at a time and keeps every page seen so far
 * as one list. Each load builds a fresh AccountImageUpdateTask. The task decides at creation
 * whether to append (any page after 1), requests mPage for userId, and in onDataLoaded merges the
 * new page behind the loader's current result on the worker thread. nextPage advances mPage only
 * while the last page had items, so a later load fetches the next page. reload starts over at page
 * 1.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.AccountImageItem;
import vn.solvotia.mobivip.util.Const;

/**
 * the loader for the image groups of an account
 * 
 */

public class AccountImageLoader extends BaseLoader {

	/**
	 * Read when the request is built on the worker thread, so set it before a load starts.
	 */
	String userId;
	
	public boolean mNeedNextPage = false;
	


	/**
	 * 
	 * constructor for AccountImageLoader
	 * @param context
	 */
	public AccountImageLoader(Context context) {
		super(context);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	protected BaseResult getResultInstance() {
		return new AccountImageResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new AccountImageUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject jsonObject, BaseResult result) throws Exception {
		AccountImageResult localResult = (AccountImageResult) result;
		// An exception thrown here is caught by the base task, which marks the result DATA_ERROR.
		localResult.accountImageList = AccountImageItem
		        .getAccountImageList(jsonObject);
		return localResult;
	}
	

	/**
	 * Builds a new list with the old items first and the new ones after, e.g. 10 cached plus 5
	 * fetched gives 15. A null old list is first replaced in place by an empty one.
	 */
	private AccountImageResult merge(AccountImageResult oldResult,
	        AccountImageResult newResult) {
		AccountImageResult localResult = new AccountImageResult();
		localResult.accountImageList = new ArrayList<AccountImageItem>();
		if (oldResult != null) {
			if (oldResult.accountImageList == null)
				oldResult.accountImageList = new ArrayList<AccountImageItem>();
			localResult.accountImageList.addAll(oldResult.accountImageList);
		}
		if (newResult != null) {
			localResult.accountImageList.addAll(newResult.accountImageList);
		}
		return localResult;
	}

	private class AccountImageUpdateTask extends UpdateTask {
		protected boolean mIsAppend;

		public AccountImageUpdateTask() {
			super();
			// mPage is read when the load starts, so page 1 replaces the list and any later page
			// appends to it.
			if (mPage == 1) {
				mIsAppend = false;
			} else {
				mIsAppend = true;
			}
		}

		@Override
		protected Request getRequest() {
			return new Request(Const.getImageGroupListByUserId(userId) + "/page/" + mPage);
		}

		@Override
		protected BaseResult onDataLoaded(BaseResult oldResult, BaseResult result) {
			// An empty or missing page clears mNeedNextPage and returns the result as is, so
			// nothing is merged.
			if (result != null && ((AccountImageResult) result).accountImageList != null
					&& !((AccountImageResult) result).accountImageList.isEmpty()) {
				mNeedNextPage = true;
				BaseResult localResult = result;
				// For now mResult holds only the new page; the base onPostExecute then stores the
				// returned result when the status is OK or nothing is loaded.
				mResult = (AccountImageResult) result.shallowClone();
				if (mIsAppend) {
					localResult = merge(
							(AccountImageResult) oldResult,
							(AccountImageResult) result);
				}
				return localResult;
			} else {
				mNeedNextPage = false;
				return result;
			}
		}
	}

	/**
	 * the body of result
	 */
	public static class AccountImageResult extends BaseResult {

		public ArrayList<AccountImageItem> accountImageList;

		@Override
		protected int getCount() {
			return accountImageList != null ? accountImageList.size() : 0;
		}

		@Override
		public BaseResult shallowClone() {
			// The clone shares this list, so the same items show in every clone.
			AccountImageResult result = new AccountImageResult();
			result.accountImageList = accountImageList;
			return result;
		}

	}
	
	
	/**
	 * 1-based page sent as "/page/N"; only reload resets it.
	 */
	private int mPage = 1;

	public void reload() {
		if (!isLoading()) {
			mPage = 1;
			mNeedNextPage = false;
			super.reload();
		}
	}

	public void nextPage() {
		// E.g. page 2 returned items, so mPage becomes 3; after an empty page the counter stays
		// put.
		if (mNeedNextPage) {
			mPage++;
		}
	}

	public int getCurrentPage() {
		return mPage;
	}

}
