/*
 * Fetches the estimate values for one merchant resource, given by resId and resType, and keeps
 * them as a list of integers with no paging. The request is built from the ids as they are when
 * the task runs on the worker thread, so set both before loading.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.MerchantCommentEstimateItem;
import vn.solvotia.mobivip.util.Const;

/**
 * the loader for estimate
 * 
 */

public class EstimateLoader extends BaseLoader {
	
	/**
	 * Both default to 0 and go into the URL unchecked, unlike the checks CommentLoader makes.
	 */
	int resId;
	int resType;
	
	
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

	/**
	 * The contructor for the EstimateLoader
	 * @param context the context parsed to the constructor
	 */
	public EstimateLoader(Context context) {
		super(context);
	}

	@Override
	protected BaseResult getResultInstance() {
		return new ResEstimateResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new ResEstimateUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject jsonObject, BaseResult result) 
			throws Exception {
		ResEstimateResult localResult = (ResEstimateResult) result;
		// A parsing exception is caught by the base task, which marks the result DATA_ERROR.
		localResult.estimate = MerchantCommentEstimateItem.getResEstimate(jsonObject);
		return localResult;
	}

	private class ResEstimateUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			return new Request(Const.getMerchantEstimate(getResId(), getResType()));
		}
		
	}
	
	/**
	 * A result class holding the estimate values
	 * 
	 */
	public static class ResEstimateResult extends BaseResult {
		public ArrayList<Integer> estimate;

		@Override
		protected int getCount() {
			// An empty or null list counts as nothing loaded, so the base loader fetches again on
			// the next start.
			return estimate != null ? estimate.size() : 0;
		}

		@Override
		public BaseResult shallowClone() {
			ResEstimateResult localResult = new ResEstimateResult();
			// The clone shares the same list of values.
			localResult.estimate = estimate;
			return localResult;
		}
	}
}
