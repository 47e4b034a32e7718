/*
 * Fetches the category list from a fixed endpoint with no parameters and keeps it as one list. The
 * base loader starts a load whenever it is started with no categories cached.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.CategoryItem;

/**
 * loader for category
 * 
 */

public class CategoryLoader extends BaseLoader {

	/**
	 * Instance tag, used only for the debug log of the raw response.
	 */
	String TAG = "CategoryLoader";
	
	/**
	 * constructor for CategoryLoader
	 * @param context the context of loader
	 */
	public CategoryLoader(Context context) {
		super(context);
	}

	@Override
	protected BaseResult getResultInstance() {
		return new CategoryResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new CategoryUpdateTask();
	}
	
	@Override
	protected BaseResult parseResult(JSONObject jsonObject, BaseResult result) 
			throws Exception {
		// Logs the whole response before parsing, so large replies give long log lines.
		Log.d(TAG, jsonObject.toString());
		CategoryResult localResult  = (CategoryResult) result;
		// A parsing exception is caught by the base task, which marks the result DATA_ERROR
		// instead of delivering it as OK.
		localResult.categoryList  = CategoryItem.getCategoryArray(jsonObject);
		return localResult;
	}

	/**
	 * The update task for category loader
	 * 
	 */
	private class CategoryUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			return new Request("http://api.shop.example/product/service/get-category");
		}
		
	}
	
	/**
	 * A result class holding the category list
	 * 
	 */
	public static final class CategoryResult extends BaseResult {
		public ArrayList<CategoryItem> categoryList;

		
		@Override
		protected int getCount() {
			return categoryList != null ? categoryList.size() : 0;
		}

		@Override
		public BaseResult shallowClone() {
			CategoryResult categoryResult= new CategoryResult();
			// The clone shares the same list, so every clone sees the same categories.
			categoryResult.categoryList = categoryList;
			return categoryResult;
		}

		
		
		
	}
}
