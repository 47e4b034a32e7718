/*
 * Shows the restaurants of one category, reusing the list screen of ListMerchantActivity. onCreate
 * reports a screen view to the analytics tracker, takes the title and category id from the
 * launching intent and starts loader 0. The loader callback sets up a ListRestaurantLoader for
 * that category. Login repeats the initLoader call, and the back key first collapses an expanded
 * sort menu.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ListRestaurantLoader;
import vn.solvotia.mobivip.util.GlobalApplication;

public class CategoryDetailsActivity extends ListMerchantActivity  {

	private static final int CATEGORY_DETAIL_LOADER = 0;
	protected String categoryId;
	String TAG = CategoryDetailsActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracker t = ((GlobalApplication) getApplication())
				.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.AppViewBuilder().build());
		t.enableAdvertisingIdCollection(true);

		Intent intent = getIntent();
		if (intent != null) {
			String categoryName = intent.getStringExtra("Category_Name");
			setTitle(categoryName);
		}

		categoryId = this.getIntent().getStringExtra("Category_Id");
		// categoryId has to be set before initLoader, because onCreateLoader reads it when the
		// loader is created.
		getSupportLoaderManager().initLoader(CATEGORY_DETAIL_LOADER, null, this);
	}
	@Override
	protected void showSortButton(){
		
	}
	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle arg1) {
		// For any other id the method returns whatever mloader already holds.
		if (id == CATEGORY_DETAIL_LOADER){
			mloader = new ListRestaurantLoader(this);
			mloader.setProgressNotifiable(loading);
			// request type 6: restaurants of one category
			((ListRestaurantLoader)mloader).setRequestType(6);
			((ListRestaurantLoader)mloader).setCategoryId(categoryId);
		}
			
		return mloader;
	}
	
	@Override
	public void onLoadFinished(Loader<BaseResult> loader, BaseResult result){
		super.onLoadFinished(loader, result);
		// The result is cast to ListRestaurantLoader.Result, so this callback expects only that
		// loader's output; showSortButton runs only for a non-null, non-empty list.
		if (((ListRestaurantLoader.Result)result).mRestaurants != null 
			&& ((ListRestaurantLoader.Result)result).mRestaurants.size() > 0)
			showSortButton();
	}
	
	@Override
	public void onLogin(){
		super.onLogin();
		// initLoader reuses an existing loader with id 0 and redelivers its last result; it
		// creates a new one only when none exists.
		getSupportLoaderManager().initLoader(CATEGORY_DETAIL_LOADER, null, this);
	}
	@Override
	protected void updateFragContentTopClearance(){
		super.updateFragContentTopClearance();
	}
	@Override
	protected void setFragContentTopToolBar(){
		super.setFragContentTopToolBar();
	}
	@Override
	public void onBackPressed() {
		// An expanded sort menu takes the first back press and collapses instead of leaving the
		// screen.
		if (sortMenu.isExpanded())
			sortMenu.toggle();
		else		
			super.onBackPressed();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
