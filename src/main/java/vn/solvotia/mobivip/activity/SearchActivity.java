/*
 * Runs a search screen that shows a suggestion list while the query is empty and a restaurant
 * result list after a search. Two loaders feed onLoadFinished: id 0 brings suggestions and id 1
 * brings search results. onLoadFinished turns each result into HashMap rows that two
 * FilterAdapters bind to views. The action-bar SearchView sets the shared searchKey, and the
 * filter dialog sets intentFilter. performSearch then (re)starts the search loader, whose
 * onCreateLoader reads both fields. Scrolling to the end of the result list asks the loader for
 * further pages until mIsReachedBottom is set.
 */
package vn.solvotia.mobivip.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ListRestaurantLoader;
import vn.solvotia.mobivip.loader.ListSuggestSearchLoader;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.model.City;
import vn.solvotia.mobivip.model.GeneralData;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.FilterDialog;
import vn.solvotia.mobivip.ui.FloatingActionButton;
import vn.solvotia.mobivip.ui.ListItemDialog;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;

public class SearchActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
	private static String TAG = "SearchActivity";
	private ListView listview;
	private FilterAdapter adt;
	private TextView txtCity;

	private ArrayList<HashMap<String, Object>> listCity;

	private static final int SEARCH_SUGGEST_LIST_LOADER = 0;
	private static final int SEARCH_LOADER = 1;
	/**
	 * Both loaders stay null until onCreateLoader builds them. performSearch and the pager treat a
	 * null mSearchloader as meaning no search has started yet.
	 */
	private BaseLoader mSearchloader = null, mSearchSuggestionloader = null;
	private EmptyLoadingView loading;
	private List<HashMap<String, Object>> listRestaurant = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds the current query text. onCreateLoader reads it, and an empty value decides both
	 * whether suggestion results are applied and which loader refreshData reloads.
	 */
	CharSequence searchKey = "";
	LinearLayout suggestArea;
	private ListView mSearchSuggestListView;
	JSONArray jsearch_history = new JSONArray();
	private FilterAdapter suggestAdt;
	/**
	 * Once true, the pager stops asking for more pages. performSearch resets it to false for each
	 * new search.
	 */
	private boolean mIsReachedBottom = false;
	/**
	 * Holds the last non-null result of the filter dialog. Every later search loader copies its
	 * extras, so a filter stays in force for later queries.
	 */
	private Intent intentFilter = null;
	private List<HashMap<String, Object>> listSuggestion = new ArrayList<HashMap<String, Object>>();
	private List<GeneralData> mSuggestList;
	private List<Restaurant> restaurants;
	/**
	 * Holds the Restaurant objects in the same order as the rows in listRestaurant, so that a row
	 * position can be turned back into its Restaurant in OnClick_Item.
	 */
	private List<Restaurant> mRestaurants = new ArrayList<Restaurant>();
	// District List
	private List<GeneralData> selectedDistricts;
	protected FloatingActionButton filterMenu;
	private FilterDialog mfilterDialog;
	
	
	private List<GeneralData> selectedTypesofPlace = new ArrayList<GeneralData>();
		
	LinearLayout noDataView;
	TextView txtNodata;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		suggestArea = (LinearLayout) findViewById(R.id.search_suggest_area);
		suggestArea.setVisibility(View.VISIBLE);
		noDataView = (LinearLayout) this.findViewById(R.id.nodata);
		txtNodata = (TextView) this.findViewById(R.id.tvNoDataContent);
		txtNodata.setText(getString(R.string.data_not_exist));
		txtCity = (TextView) findViewById(R.id.txtCity);
		loading = (EmptyLoadingView) findViewById(R.id.loading);
		loading.setRefreshable(this);
		loading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
			@Override
			public boolean onNoNewData() {
				// Sets the flag read by the pager's runnable, so no further pages are requested
				// for this search.
				mIsReachedBottom = true;
				return false;
			}
		});
		

		listview = (ListView) findViewById(R.id.list_view);
		// The result list stays hidden until a search returns at least one restaurant. Until then
		// the suggestion area is shown instead.
		listview.setVisibility(View.GONE);
		listview.setOnScrollListener(mOnScrollListener);

		// suggest list view

		this.mSearchSuggestListView = (ListView) findViewById(R.id.search_suggest_list_view);
		mSearchSuggestListView.setScrollContainer(false);
		
	
		filterMenu = (FloatingActionButton) findViewById(R.id.filter_menu);
		

		// Keys and view ids pair up by index, so "resIcon" fills R.id.img and "resText" fills
		// R.id.text.
		String[] arrSuggestSrc = { "resIcon", "resText" };
		suggestAdt = new FilterAdapter(this, listSuggestion,
				R.layout.item_search_suggestion, arrSuggestSrc, new int[] {
						R.id.img, R.id.text });
		mSearchSuggestListView.setAdapter(suggestAdt);
		// The six keys map to the six ids in order. Both "resPromotion" and "resPromotionHeight"
		// target R.id.ivResThumb, so the two arrays must keep the same length and order.
		String[] arrSrc = { "resname", "resaddress", "resdistance",
				"resPromotion", "resPromotionHeight", "resrating" };
		adt = new FilterAdapter(this, listRestaurant, R.layout.item_restaurant,
				arrSrc, new int[] { R.id.tvResName, R.id.tvResAddress,
						R.id.tvResDistance, R.id.ivResThumb, R.id.ivResThumb,
						R.id.rating });
		showFilterButton();
		listview.setAdapter(adt);

		mSearchSuggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				// The position indexes mSuggestList, which onLoadFinished walks in the same order
				// it fills listSuggestion, so the clicked row and the data agree.
				GeneralData data = mSuggestList.get(position);
				if (data != null) {
					Intent it = new Intent(SearchActivity.this,
							ListMerchantCustomActivity.class);
					it.putExtra("Category_Name", data.getText());
					it.putExtra("Category_Id", data.getValue());
					startActivity(it);
				}
			}
		});
	}
	
	protected void showFilterButton(){
		// The click listener is attached only when the button is not already shown, so repeated
		// calls do not reassign it while it is visible.
		if (!filterMenu.isShown()) {
			filterMenu.setVisibility(View.VISIBLE);
			filterMenu.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                createFilterDialog();
	            }
	        });
		}
	}

	public void performSearch() {
		forceHideSoftKeyboard();
		mIsReachedBottom = false;
		if (mSearchloader == null) {
			// The first search uses initLoader. Later searches use restartLoader, so that
			// onCreateLoader builds a fresh loader that picks up the current searchKey and
			// intentFilter.
			getSupportLoaderManager().initLoader(SEARCH_LOADER, null, this);
		} else
			getSupportLoaderManager().restartLoader(SEARCH_LOADER, null, this);
	}

	@Override
	public void onClick_ChooseCity(View v) {
		// The city rows are built once from MetaInfo and cached in listCity. Later opens of the
		// dialog reuse the same list.
		if (listCity == null) {
			// Initialize city here
			listCity = new ArrayList<HashMap<String, Object>>();
			Iterator<City> it = MetaInfo.getMetaInfo().getCityList()
					.iterator();
			while (it.hasNext()) {
				City city = it.next();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cityname", city.getName());
				map.put("cityid", city.getId());
				listCity.add(map);
			}
		}
		final ListItemDialog cityDialog = new ListItemDialog(this);

		String[] srcName = { "cityname" };
		int[] destRes = { R.id.txtCityName };
		cityDialog.setTitle(getString(R.string.text_filterdialog_choosecity));
		cityDialog.setAdapter(R.layout.city_item, listCity, srcName, destRes,
				new ListItemDialog.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position,
                                            HashMap<String, Object> data) {
						// Choose City here
						int selectedCityId = (Integer) data.get("cityid");
						// The "cityid" value is the one stored from city.getId() when the list was
						// built. If the lookup finds no city, only the dismiss below runs.
						City selectedCity = MetaInfo.getMetaInfo()
								.getCityById(selectedCityId);
						if (selectedCity != null) {
							// The current city and the label change only when a different city is
							// picked. Choosing the city already current just closes the dialog.
							if (selectedCity.getId() != MetaInfo.getMetaInfo()
									.getCurrentCity().getId()) {
								MetaInfo.getMetaInfo()
										.setCurrentCity(selectedCity);
								if (selectedCity.getName() != null) {
									
									txtCity.setText(selectedCity.getName());
								}
							}
						}
						cityDialog.dismiss();
					}

				});
		cityDialog.setLeftButton(getString(R.string.text_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cityDialog.dismiss();
					}
				}).show();
	}

	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
		// Both loaders report progress to the same EmptyLoadingView, so its state reflects
		// whichever loader is currently running.
		if (id == SEARCH_SUGGEST_LIST_LOADER) {
			this.mSearchSuggestionloader = new ListSuggestSearchLoader(this);
			this.mSearchSuggestionloader.setProgressNotifiable(loading);

			return this.mSearchSuggestionloader;
		} else if (id == SEARCH_LOADER) {
			android.util.Log.i(TAG, "SEARCH_LOADER:" + loading);
			this.mSearchloader = new ListRestaurantLoader(this);
			this.mSearchloader.setProgressNotifiable(loading);

			((ListRestaurantLoader) mSearchloader)
					.setRequestType(5);
			((ListRestaurantLoader) this.mSearchloader)
					.setSearchChar(this.searchKey.toString());

			// With no filter chosen, the loader gets only the request type and the search text.
			// With a filter, a missing "cityId" extra defaults to 0.
			if (intentFilter != null) {

				// Get cityId
				int cityId = intentFilter.getIntExtra("cityId", 0);
				((ListRestaurantLoader) mSearchloader).setCityId(cityId);

				// Get districtId
				String[] arrDistricts = intentFilter
						.getStringArrayExtra("districtId");
				// Each id array is handed over only when present, joined by Const.implode with a
				// "," separator. A missing extra leaves that loader setting untouched.
				if (arrDistricts != null) {
					((ListRestaurantLoader) mSearchloader)
							.setDistrictId(Const.implode(",", arrDistricts));
				}

				// Get purposeId
				String[] arrPurposes = intentFilter
						.getStringArrayExtra("purposeId");
				if (arrPurposes != null) {
					((ListRestaurantLoader) mSearchloader)
							.setPurposeId(Const.implode(",", arrPurposes));
				}

				String[] arrCategories = intentFilter
						.getStringArrayExtra("categoryId");
				if (arrCategories != null) {
					((ListRestaurantLoader) mSearchloader)
							.setCategoryId(Const.implode(",", arrCategories));
				}

				// Get timeOpenId
				String[] arrTimeOpen = intentFilter
						.getStringArrayExtra("timeopenId");
				if (arrTimeOpen != null) {
					((ListRestaurantLoader) mSearchloader)
							.setTimeopenId(Const.implode(",", arrTimeOpen));
				}

				// Each price and sale-off bound is parsed from its string extra and passed on only
				// when it is greater than 0. For example, a "MinPrice" of "0" parses to 0 and is
				// skipped. A non-numeric string makes Integer.parseInt throw
				// NumberFormatException.
				int minPrice = 0, maxPrice = 0, minSaleoff = 0, maxSaleoff = 0;

				if (intentFilter.getStringExtra("MinPrice") != null) {
					minPrice = Integer.parseInt(intentFilter
							.getStringExtra("MinPrice"));
				}
				if (minPrice > 0) {
					((ListRestaurantLoader) mSearchloader)
							.setMinPrice(minPrice);
				}

				if (intentFilter.getStringExtra("MaxPrice") != null) {
					maxPrice = Integer.parseInt(intentFilter
							.getStringExtra("MaxPrice"));
				}
				if (maxPrice > 0) {
					((ListRestaurantLoader) mSearchloader)
							.setMaxPrice(maxPrice);
				}

				if (intentFilter.getStringExtra("MinSaleoff") != null) {
					minSaleoff = Integer.parseInt(intentFilter
							.getStringExtra("MinSaleoff"));
				}
				if (minSaleoff > 0) {
					((ListRestaurantLoader) mSearchloader)
							.setMinSaleoff(minSaleoff);
				}

				if (intentFilter.getStringExtra("MaxSaleoff") != null) {
					maxSaleoff = Integer.parseInt(intentFilter
							.getStringExtra("MaxSaleoff"));
				}
				if (maxSaleoff > 0) {
					((ListRestaurantLoader) mSearchloader)
							.setMaxSaleoff(maxSaleoff);
				}

			}
			return mSearchloader;
		}

		// Any id other than the two constants returns the current mSearchloader, which may still
		// be null.
		return mSearchloader;
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// initLoader reuses an existing suggestion loader if there is one. Because a search result
		// destroys that loader, coming back to this screen creates it again.
		getSupportLoaderManager().initLoader(SEARCH_SUGGEST_LIST_LOADER, null, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<BaseResult> loader, BaseResult result) 
	{
		// The no-data view is hidden at the start of every delivery and shown again only for an
		// empty first page.
		noDataView.setVisibility(View.GONE);
		int loader_id = loader.getId();
		if (loader_id == SEARCH_LOADER) 
		{
			// Search Result
			getSupportLoaderManager().destroyLoader(SEARCH_SUGGEST_LIST_LOADER);
			forceHideSoftKeyboard();

			restaurants = new ArrayList<Restaurant>();
			restaurants = ((ListRestaurantLoader.Result) result).mRestaurants;
			// A non-empty page clears and rebuilds listRestaurant and mRestaurants together, so
			// the adapter shows only this page's restaurants and row i matches
			// mRestaurants.get(i).
			if (restaurants != null && restaurants.size() > 0) 
			{
				listRestaurant.clear();
				mRestaurants.clear();
				android.util.Log.i(TAG, "restaurants size:" + restaurants.size());
				Location userLocation = GlobalApplication.getInstance().getUserLocation();
				for (Restaurant restaurant : restaurants) 
				{
					mRestaurants.add(restaurant);
					HashMap<String, Object> map = new HashMap<String, Object>();
					Restaurant res = restaurant;
					map.put("resname", restaurant.getName());
					map.put("resaddress", restaurant.getAddress());
					map.put("resPromotionHeight", -1);
					map.put("resPromotion", restaurant.getPromotion());
					map.put("reslike", String.valueOf(restaurant.getTotalLike()));
					map.put("reschechkin", String.valueOf(restaurant.getTotalCheckin()));
					map.put("resview", String.valueOf(restaurant.getTotalView()));
					map.put("resreview", String.valueOf(restaurant.getTotalReview()));
					// Without a known user location, the distance column gets an empty string
					// instead of a value.
					if (userLocation != null) 
					{
						map.put("resdistance", restaurant
								.getDistanceToLocationWithoutUnit(userLocation));
					} 
					else 
					{
						map.put("resdistance", "");
					}

					// An empty average rating shows as 0. Otherwise the value is divided by 10 and
					// multiplied by 5, so "8" becomes 0.8 × 5 = 4.0. A non-numeric string makes
					// Float.valueOf throw.
					if (restaurant.getAvgRating().isEmpty()) 
					{
						map.put("resrating", 0f);
					} 
					else 
					{

						map.put("resrating",
								(Float.valueOf(res.getAvgRating()) / 10) * 5);

					}
					map.put("resquickmenu", new View.OnClickListener() 
					{
						@Override
						public void onClick(View view) 
						{
						}
					});
					listRestaurant.add(map);
				}
				suggestArea.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				adt.notifyDataSetChanged();
			} 
			else 
			{
				// An empty page after page 1 keeps the rows already shown. An empty first page
				// hides the list, shows the suggestions and the no-data message, and returns
				// before the suggestion branch below.
				if (((ListRestaurantLoader) mSearchloader).getCurrentPage() > 1) 
				{
					return;
				} 
				else 
				{
					listview.setVisibility(View.GONE);
					suggestArea.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
		// Suggestion results are applied only while the query is empty. The check on the loader id
		// also keeps a search delivery that falls through from the block above from being read as
		// suggestions.
		if (loader_id == SEARCH_SUGGEST_LIST_LOADER && searchKey.length() == 0) 
		{
			// Search Popular
			listSuggestion.clear();
			// A null suggestion list leaves listSuggestion empty after the clear above, and the
			// suggestion area keeps its current visibility.
			mSuggestList = ((ListSuggestSearchLoader.Result) result).mSuggestList;
			if (mSuggestList != null) 
			{
				for (GeneralData data : mSuggestList) 
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("resIcon", data.getIcon());
					map.put("resText", data.getText());
					map.put("resValue", data.getValue());
					listSuggestion.add(map);
				}
				suggestArea.setVisibility(View.VISIBLE);
				suggestAdt.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onLoaderReset(Loader<BaseResult> loader) {

	}

	// Create a Filter Dialog
	public void createFilterDialog() {
		// The dialog is created once and reused. Its onResult ignores a null intent; a non-null
		// one replaces intentFilter and starts a new search.
		if (mfilterDialog == null) {
			mfilterDialog = new FilterDialog(SearchActivity.this) {
				@Override
				public void onResult(Intent intent) {
					intentFilter = intent;
					if (intentFilter != null) {
						performSearch();
					}
				}
			};
		}
		mfilterDialog.show();
	}

	public void OnClick_Item(View v) {
		// Adapter position of the clicked row, also valid after scrolling
		int pos = listview.getPositionForView(v);
		// pos must index mRestaurants, which onLoadFinished keeps in the same order as the adapter
		// rows.
		Restaurant res = mRestaurants.get(pos);
		if (res != null) {
			Intent it = new Intent(this, DetailsActivity.class);
			it.putExtra("Restaurant", res);
			startActivity(it);
		}
	}

	public void OnClick_NearBy(View v) {
		Intent it = new Intent(this, NearByActivity.class);
		startActivity(it);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			Log.d(TAG, "Click Search");
            final MenuItem searchItem = item;
            MenuItemCompat.expandActionView(searchItem);

			// The SearchManager supplies this activity's searchable configuration to the
			// SearchView below.
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) searchItem
					.getActionView();
			if (searchView == null) {
				Log.d(TAG, "Could not set up search view, view is null.");
			} else {
				searchView.setSearchableInfo(searchManager
						.getSearchableInfo(getComponentName()));
				// Un-iconifying opens the query field right away instead of showing only the
				// search icon.
				searchView.setIconified(false);

				
				
				searchView
						.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
							public boolean onQueryTextSubmit(String s) {
								// Return true if you have taken care of it,
								// otherwise return false

								Log.d(TAG, "onQueryTextSubmit: " + s);
								
								// Submitting starts the search, then collapses the action view.
								// Returning true marks the submit as handled.
								performSearch();
								searchItem.collapseActionView();
								searchKey = s;
								return true;
							}

							public boolean onQueryTextChange(String s) {
								Log.d(TAG, "onQueryTextChange: " + s);
								searchKey = s;

								// Clearing the query switches back to the suggestion area and
								// hides the results, but starts no loader.
								if (searchKey.length() == 0) {
									suggestArea.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								}
								return true;
							}
						});

				searchView.setOnCloseListener(new SearchView.OnCloseListener() {

					public boolean onClose() {
						Log.d(TAG, "onClose");
						// Closing the search view finishes the activity rather than just
						// collapsing the field.
						finish();
						return false;
					}
				});

				searchView
						.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

							public void onFocusChange(View view,
													  boolean queryTextFocused) {
								Log.d(TAG, "onFocusChange queryTextFocused: "
										+ queryTextFocused);
								// When the query field loses focus, the action view collapses.
								if (!queryTextFocused) {
									searchItem.collapseActionView();
								}
							}
						});

			}

			break;

		}

		// Returns true for every menu item, including ids that the switch does not handle.
		return true;
	}

	/**
	 * The pager asks for the next page only when no load is running, so pages are not requested
	 * twice. Once mIsReachedBottom is set, no further pages are fetched until performSearch
	 * sets it back to false.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new Pager(new Runnable() {

		@Override
		public void run() {

			if (mSearchloader == null || mSearchloader.isLoading())
				return;
			// nextPage moves the loader's page counter forward, and forceLoad fetches that page
			// using the same query and filters the loader was built with.
			if (!mIsReachedBottom) {
				((ListRestaurantLoader) mSearchloader).nextPage();
				((ListRestaurantLoader) mSearchloader).forceLoad();
			}

		}
	});

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	@Override
	protected int getSelfNavDrawerItem() {
		return -2;
	}
	@Override
	public void refreshData() {
		// A non-empty query reloads the search loader, and an empty one reloads the suggestion
		// loader. A null loader is skipped, so a refresh before its first load does nothing.
		if (searchKey.length() > 0 ) {
			if (this.mSearchloader != null)
				this.mSearchloader.reload();
			
		}else {
			if ( mSearchSuggestionloader != null)
				
				mSearchSuggestionloader.reload();
		}
		
		
	}
}
