/*
 * Shows a restaurant suggestion screen for the restaurant passed in the launching Intent, in one
 * of two layouts chosen by the "suggest" extra. One layout is a single card with picture, name,
 * rating and promotion text; the other is a list built through SuggestListAdapter. onCreate reads
 * the extras, picks the layout, then wires the top view so that tapping it finishes the screen.
 * The static myDialog and active fields expose the current instance and whether it is in the
 * foreground to other code. Pause, stop and destroy each record their step through
 * SharedPreferencesUtil under TAG.
 */
package vn.solvotia.mobivip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.SuggestListAdapter;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;

public class SuggestContentActivity extends BaseActivity {

	public static final String TAG = "SuggestContentActivity";
	
	/**
	 * True only between onResume and onPause; onDestroy also clears it.
	 */
	public static boolean active = false;
	
	/**
	 * Refers to the live instance from onCreate until onDestroy, so other classes can reach it,
	 * for example to finish it.
	 */
	public static Activity myDialog;

	TextView tvTitleSuggest;

	ImageView ivSuggestImage;
	TextView tvSuggestName;
	RatingBar ratingBarSuggest;
	TextView tvSuggestDiscount;
	TextView tvSuggestMore;

	ListView lvMerchantsSuggest;

	int typeSuggest;
	Restaurant restaurant;

	View topView;

	ArrayList<Restaurant> restaurantList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra defaults to 1, the single-card layout. Only 1 and 3 call setContentView,
		// and viewTop is looked up afterwards, so both of those layouts must contain it.
		typeSuggest = getIntent().getIntExtra("suggest", 1);
		restaurant = getIntent().getParcelableExtra("Restaurant");
		if (restaurant != null)
			Log.d(TAG, "Res Id: " + restaurant.getId());
		Log.d(TAG, "typeSuggest: " + typeSuggest);

		restaurantList = new ArrayList<Restaurant>();

		/*
		 * typeSuggest = 1: Single suggest, typeSuggest = 3: List view
		 */
		if (typeSuggest == 1) {
			includeSuggestSingle();
		} else if (typeSuggest == 3) {
			includeSuggestList();
		}

		myDialog = this;

		// This must run after a layout has been set, or findViewById has no view tree to search.
		topView = findViewById(R.id.viewTop);
		topView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void includeSuggestSingle() {
		setContentView(R.layout.activity_suggest_single_content);

		tvTitleSuggest = (TextView) findViewById(R.id.tvTitleSuggest);

		ivSuggestImage = (ImageView) findViewById(R.id.ivSuggestImage);
		tvSuggestName = (TextView) findViewById(R.id.tvSuggestName);
		ratingBarSuggest = (RatingBar) findViewById(R.id.ratingBarSuggest);
		tvSuggestDiscount = (TextView) findViewById(R.id.tvSuggestDiscount);
		tvSuggestMore = (TextView) findViewById(R.id.tvSuggestMore);

		tvTitleSuggest.setText(getResources().getString(R.string.suggest_title));

		if (restaurant != null) {
			if (restaurant.getmPicture() != null)
				ImageLoader.getInstance().displayImage(restaurant.getmPicture(), ivSuggestImage, ImageLoadOption.options);
			if (restaurant.getName() != null)
				tvSuggestName.setText(restaurant.getName());
			// The average rating arrives as a string and is parsed to a float for the RatingBar.
			ratingBarSuggest.setRating(Float.parseFloat(restaurant.getAvgRating()));
			if (restaurant.getPromotion() != null && restaurant.getPromotion().getContentString() != null) {
				tvSuggestDiscount.setText(restaurant.getPromotion().getContentString());
			}

			tvSuggestMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

	}

	private void includeSuggestList() {
		setContentView(R.layout.activity_suggest_list_content);

		tvTitleSuggest = (TextView) findViewById(R.id.tvTitleSuggest);
		lvMerchantsSuggest = (ListView) findViewById(R.id.lvMerchantsSuggest);

		tvTitleSuggest.setText(getResources().getString(R.string.suggest_title));

		// The same restaurant object is added three times, so the list shows three rows for it.
		restaurantList.add(restaurant);
		restaurantList.add(restaurant);
		restaurantList.add(restaurant);

		SuggestListAdapter adapter = new SuggestListAdapter(getApplicationContext(), restaurantList);

		lvMerchantsSuggest.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
		// Passes TAG as the key and the step name as the value to saveItem; onStop and onDestroy
		// do the same with their own step names.
		SharedPreferencesUtil util = new SharedPreferencesUtil(getApplicationContext());
		util.saveItem(TAG, "onPause");
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
		// Cleared only when it still refers to this instance, so a newer instance that has already
		// replaced it keeps its reference.
		if (myDialog == this)
			myDialog = null;
		Log.d(TAG, "onDestroy");
		SharedPreferencesUtil util = new SharedPreferencesUtil(getApplicationContext());
		util.saveItem(TAG, "onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferencesUtil util = new SharedPreferencesUtil(getApplicationContext());
		util.saveItem(TAG, "onStop");
	}

}
