/*
 * Loads comments page by page, either for a resource given by resId and resType or for a user, and
 * keeps every page loaded so far as one list. Each load builds a new CommentUpdateTask. The task
 * decides at creation whether to append (any page after 1), requests the current page, and in
 * onDataLoaded merges the new comments behind the loader's current ones on the worker thread.
 * nextPage advances page only while the last page had items; reload goes back to page 1 and loads
 * again.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.MerchantCommentItem;
import vn.solvotia.mobivip.util.Const;

/**
 * the loader for comment
 * 
 */

public class CommentLoader extends BaseLoader {

	static String TAG = "CommentLoader";
	
	String userId;
	
	
	/**
	 * Both must be non-zero for the resource URL to be used; otherwise userId is tried.
	 */
	int resId;
	int resType;
	
	
	/**
	 * 
	 * constructor for CommentLoader
	 * @param context context of loader
	 */
	public CommentLoader(Context context) {
		super(context);
	}

	public String getUserId() {
		return userId;
	}

	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	@Override
	protected BaseResult getResultInstance() {
		return new CommentResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new CommentUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
	        throws Exception {
		CommentResult localResult = (CommentResult) result;
		localResult.comments = MerchantCommentItem
		        .getCommentList(jsonObject);
		return localResult;
	}


	/**
	 * Copies into a new list with the old comments first. A null side or null list adds nothing,
	 * e.g. a null old result and 8 new comments give 8.
	 */
	private CommentResult mergeResult(CommentResult oldResult,
	        CommentResult newResult) {
		CommentResult localResult = new CommentResult();
		localResult.comments = new ArrayList<MerchantCommentItem>();
		if (oldResult != null && oldResult.comments != null) {
			localResult.comments.addAll(oldResult.comments);
		}
		if (newResult != null && newResult.comments != null) {
			localResult.comments.addAll(newResult.comments);
		}
		return localResult;
	}

	private class CommentUpdateTask extends UpdateTask {
		protected boolean isAppend;
		public CommentUpdateTask() {
			super();
			// page is read when the load starts: page 1 replaces the list, any later page appends.
			if (page == 1) {
				isAppend = false;
			} else {
				isAppend = true;
			}
		}

		@Override
		protected Request getRequest() {
			Request request = null;
		  // The resource takes priority, e.g. resId 5, resType 2 and a set userId request the
		  // resource's comments and ignore the user. With neither set, null is returned, which the
		  // base task turns into SERVICE_ERROR.
		  if(getResId() != 0 && getResType() != 0)
		  {
			  Log.d(TAG, Const.getCommentUrl(getResId(), getResType())  + "/page/" + page);
			  request = new Request(Const.getCommentUrl(getResId(), getResType())
					  + "/page/" + page);
		  }
		  else if (getUserId() != null) {
				request = new Request(Const.getCommentByUserUrl(getUserId()) + "/page/"
						+ page);
			}
			return request;
		}

		@Override
		protected BaseResult onDataLoaded(BaseResult oldResult,
				BaseResult result) {
			if(result != null && 
					((CommentResult) result).comments != null &&
					!((CommentResult) result).comments.isEmpty() )
			{
				// Stays true until reload or an empty page clears it.
				needNextPage = true;
				BaseResult localResult = result;
				// mResult holds only this page until the base onPostExecute stores the returned
				// merged result.
				mResult = (CommentResult) result.shallowClone();
				if(this.isAppend)
				{
					localResult = mergeResult((CommentResult)oldResult, (CommentResult)result);
				}
				return localResult;
			}
			else
			{
				// Clearing the flag stops nextPage from advancing past an empty page.
				needNextPage = false;
				return result;
			}
	    }
	}

	/**
	 * result for comment items
	 */
	public static class CommentResult extends BaseResult {
		public ArrayList<MerchantCommentItem> comments;

		@Override
		protected int getCount() {
			return comments != null ? comments.size() : 0;
		}

		@Override
		public BaseResult shallowClone() {
			CommentResult result= new CommentResult();
			result.comments = comments;
			return result;
		}

	}
	/**
	 * Written by onDataLoaded on the worker thread and read by nextPage.
	 */
	boolean needNextPage = false;
	/**
	 * 1-based page number, sent in the URL as "/page/N".
	 */
	int page = 1;

	public void reload() {
		if(!isLoading())
		{
			page = 1;
			needNextPage = false;
			super.reload();
		}
	}
	
	/**
	 * Only advances the counter; the next load picks up the new page.
	 */
	public void nextPage()
	{
		if(needNextPage)
		{
			page ++;
		}
	}
	public int getCurrentPage()
	{
		return page;
	}

}
