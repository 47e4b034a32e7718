/*
 * Lists the restaurants of one category. It takes the title and category id from the launching
 * intent's Category_Name and Category_Id extras, then passes the id to a ListRestaurantLoader it
 * creates for loader id 0.
 */
package vn.solvotia.mobivip.activity;

import android.os.Bundle;
import android.support.v4.content.Loader;

import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ListRestaurantLoader;

public class ListMerchantCustomActivity extends ListMerchantActivity {
	
	protected String categoryId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("Category_Name");
		setTitle(title);
		categoryId = getIntent().getStringExtra("Category_Id");
		// Runs after super.onCreate so that loading exists when onCreateLoader attaches it as the
		// progress view.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public Loader<BaseResult> onCreateLoader(int id, final Bundle arg1) {
		mloader = new ListRestaurantLoader(this);
		mloader.setProgressNotifiable(loading);
		((ListRestaurantLoader) mloader).setRequestType(7);
		((ListRestaurantLoader) mloader).setCategoryId(categoryId);
		return mloader;
	}
}
