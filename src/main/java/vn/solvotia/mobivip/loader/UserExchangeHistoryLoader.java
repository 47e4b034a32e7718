/*
 * Fetches the user's wallet history one page at a time from a fixed URL and, on any page after the
 * first, joins the new items onto the ones already loaded. For each update the loader builds a
 * ListExchangeHisUpdateTask. The task reads mPage twice: in its constructor, to decide whether to
 * append, and in getRequest, to build the URL. parseResult turns the JSON into ExchangeHistoryItem
 * objects, and onDataLoaded either merges or replaces. The loader and its tasks share mPage and
 * mNeedNextPage: nextPage advances only after a non-empty page, and reload resets both back to
 * page 1.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.ExchangeHistoryItem;

public class UserExchangeHistoryLoader  extends BaseLoader{
	/**
	 * Set true only after a page that returned at least one item, so nextPage has an effect only
	 * then. Cleared by reload and by an empty or missing page.
	 */
	public boolean mNeedNextPage = false;
	/**
	 * One-based page number. Every task built while it is 1 replaces the list; any larger value
	 * makes the task append.
	 */
	private int mPage = 1;
	
	public UserExchangeHistoryLoader(Context context) {
		super(context);
	}
	
	public static class ExchangeHisResult extends BaseResult {

		public ArrayList<ExchangeHistoryItem> lstExcHis;
		@Override
		protected int getCount() {
			// A null list counts as 0 items rather than failing.
			return lstExcHis != null ? lstExcHis.size() : 0;
		}

		@Override
		public BaseResult shallowClone() {
			// The clone shares the same list object, so changes to that list show through both
			// results.
			ExchangeHisResult result = new ExchangeHisResult();
			result.lstExcHis = this.lstExcHis;
			return result;
		}
	}

	@Override
	protected BaseResult getResultInstance() {
		return new ExchangeHisResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new ListExchangeHisUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject json, BaseResult target)
			throws Exception {
		// The cast holds because getResultInstance creates the target as an ExchangeHisResult.
		ExchangeHisResult result = (ExchangeHisResult) target;
		// When "data" is missing or null this gives an empty list, which onDataLoaded treats as
		// the end of the pages.
		result.lstExcHis = ExchangeHistoryItem.getListExchangeHistory(json);
		return result;
	}
	
	private class ListExchangeHisUpdateTask extends UpdateTask {
		protected boolean mIsAppend;

		public ListExchangeHisUpdateTask() {
			super();
			// The append choice is fixed when the task is built. For example, mPage 1 gives false
			// (replace) and mPage 3 gives true (append).
			mIsAppend = mPage == 1 ? false : true;			
		}

		@Override
		protected Request getRequest() {
			// mPage is read at request time, so page 2 requests ".../get-wallet-history/page/2".
			Request req = new Request("http://p.shop.example/product/service/get-wallet-history/page/" + mPage);			
			return req;
		}

		@Override
		protected BaseResult onDataLoaded(BaseResult currentResult,
				BaseResult updatedResult) {
			// Only a non-empty page marks that more pages may follow. A null or empty page is
			// returned unchanged and clears mNeedNextPage.
			if (updatedResult != null && ((ExchangeHisResult)updatedResult).lstExcHis != null && !((ExchangeHisResult)updatedResult).lstExcHis.isEmpty()) {
				mNeedNextPage = true;
				BaseResult result = updatedResult;
				// mResult keeps only the newly fetched page, while the value returned may be the
				// merged list.
				mResult = updatedResult.shallowClone();
				// If 20 items are loaded and page 2 brings 20 more, the returned list holds 40,
				// with the old items first.
				if (mIsAppend) {
					result = merge((ExchangeHisResult) currentResult,
							(ExchangeHisResult) updatedResult);
				}
				return result;
			} else {
				mNeedNextPage = false;
				return updatedResult;
			}
		}
	}
	
	private ExchangeHisResult merge(ExchangeHisResult currentResult,
			ExchangeHisResult updatedResult) {
		// The result is a new list, so neither input list is changed.
		ExchangeHisResult result = new ExchangeHisResult();
		result.lstExcHis = new ArrayList<ExchangeHistoryItem>();
		if (currentResult != null && currentResult.lstExcHis != null) {
			result.lstExcHis.addAll(currentResult.lstExcHis);
		}

		if (updatedResult != null) {
			result.lstExcHis.addAll(updatedResult.lstExcHis);
		}
		return result;
	}
	
	public void reload(){
		// While a load is running the call is ignored, so the page counter is not reset under an
		// active request.
		if (!isLoading()) {
			mPage = 1;
			mNeedNextPage = false;
			super.reload();
		}
	}

	public void nextPage() {
		// nextPage only raises the counter; it starts no request itself.
		if (mNeedNextPage) {
			mPage++;
		}
	}
	
	public int getCurrentPage(){
		return mPage;
	}
}
