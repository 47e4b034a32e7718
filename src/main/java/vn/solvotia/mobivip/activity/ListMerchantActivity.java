/*
 * Shows restaurants as cards in a two-column staggered grid, filled by a ListRestaurantLoader and
 * extended page by page as the user scrolls. onCreate sizes the cards from the screen height and
 * wires the adapter's bind and create callbacks. It also links the parallax header's scroll to the
 * toolbar fade. Subclasses build and start the loader through onCreateLoader. Each onLoadFinished
 * hands the loader's list to the adapter, and the scroll listener asks for further pages until
 * mIsReachedBottom is set. The filter dialog writes its choices into the same loader and reloads
 * it.
 */
package vn.solvotia.mobivip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.ParallaxRecyclerAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ListRestaurantLoader;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.FilterDialog;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.DateUtil;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.TypefaceUtil;
import vn.solvotia.mobivip.util.UIUtils;

public class ListMerchantActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
	protected RecyclerView recycleView;
	protected ParallaxRecyclerAdapter<Restaurant> restaurantParallaxRecyclerAdapter;
	protected EmptyLoadingView loading;
	
	/**
	 * Stays null until a subclass assigns it in onCreateLoader. onLoadFinished, the filter dialog
	 * and the scroll listener cast it to ListRestaurantLoader, so it must be one whenever they
	 * run.
	 */
	protected BaseLoader mloader = null;
	protected List<Restaurant> restaurants = new ArrayList<Restaurant>();
	protected List<HashMap<String, Object>> listRestaurant = new ArrayList<HashMap<String, Object>>();
	protected String TAG = "ListMerchantActivity";
	protected NotifyAlertDialog alertDialog;
	protected int screenHeight;
	protected int sliderHeight;
	protected int imageViewHeight;
	protected int circlePromotionHeight;
	protected FilterDialog mfilterDialog;
	/**
	 * Set to true by the no-new-data callback, by an empty or failed load result, and cleared only
	 * in onCreate; while true, scrolling requests no more pages.
	 */
	protected boolean mIsReachedBottom = false;
	protected StaggeredGridLayoutManager gridLayout;
	private List<Restaurant> mFeatureRestaurants;
	/**
	 * Chooses what a card tap does: 0 opens the details screen, any other value closes this
	 * activity.
	 */
	int startFromEvent = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set nội dung cho phần này
		setContentView(R.layout.activity_list_merchant_grid);
		getWindow().getDecorView().getViewTreeObserver()
		.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

			}
		});

		if(getSupportActionBar() != null){
			if(getSupportActionBar().isShowing()){
				getSupportActionBar().hide();
			}
		}
		alertDialog = new NotifyAlertDialog(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		// The heights are integer pixels. For a 1920 px screen: slider 640, card image (1920 -
		// 640) / 3 = 426, and promotion badge 426 / 2.5 = 170.4, truncated to 170.
		sliderHeight = screenHeight / 3;
		imageViewHeight = (screenHeight - sliderHeight) / 3;
		circlePromotionHeight = (int) (imageViewHeight / 2.5);
		mIsReachedBottom = false;
		loading = (EmptyLoadingView) findViewById(R.id.loadingCategoryDetails);
		// Registers this activity as the Refreshable, whose refreshData reloads the current
		// loader.
		loading.setRefreshable((Refreshable) this);

		loading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {

			@Override
			public boolean onNoNewData() {
				// Marks the list as finished so the scroll listener stops asking the loader for
				// further pages.
				mIsReachedBottom = true;
				return false;
			}
		});

		recycleView = (RecyclerView) findViewById(R.id.cardList);
		// Two vertical spans; the scroll listener relies on this when it reads exactly two
		// first-visible positions.
		gridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		gridLayout.setReverseLayout(false);
		recycleView.setLayoutManager(gridLayout);
		recycleView.setHasFixedSize(true);
		
		// The adapter starts with the empty list; onLoadFinished later swaps in loaded lists
		// through setData.
		restaurantParallaxRecyclerAdapter = new ParallaxRecyclerAdapter<Restaurant>(restaurants);
		
		restaurantParallaxRecyclerAdapter.setRecycleScrollListener(mOnScrollListener);
		restaurantParallaxRecyclerAdapter.implementRecyclerAdapterMethods(new ParallaxRecyclerAdapter.RecyclerAdapterMethods() {
					@Override
					public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
						// Reads from the adapter rather than the restaurants field, so it binds
						// whatever list setData last installed.
						final Restaurant res = restaurantParallaxRecyclerAdapter.getData().get(position);
						CardViewHolder card = (CardViewHolder) viewholder;
						card.cardviewRestaurant.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
						// Every thumbnail gets the same height computed in onCreate, whatever the
						// size of the loaded image.
						card.img.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageViewHeight));
						ImageLoader.getInstance().displayImage(res.getThumb(), card.img, ImageLoadOption.options);
						card.name.setText(res.getName());
						card.address.setText(res.getAddress());
						// Exceptions from date formatting are only printed, so one bad value does
						// not stop the rest of the card from binding.
						try {
							card.tvEndTime.setText(DateUtil.getVietNameseDateFullFormat(res.getIsFrontEnd(), getApplicationContext()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						card.promotion.setExtra(res.getPromotion());
						card.promotion.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circlePromotionHeight, CircleImage.TASK_DISPLAY_WITH_TXT);
	
						// The average rating is a string on a 10-point scale, mapped to five
						// stars; for example "8.4" gives 8.4 / 10 * 5 = 4.2. An empty string
						// leaves the bar as it is.
						if (!res.getAvgRating().isEmpty()) {
							card.ratingBar.setRating((float) Float.valueOf(res.getAvgRating()) / 10 * 5);
						}
						card.totalComments.setText(res.getTotalReview() + "");
	
						card.totalLike.setText(res.getTotalLike() + "");
	
						// Coordinates of exactly 0,0 are taken as no known position, so the
						// distance row is hidden.
						if ((res.getLatitude() == 0) && (res.getLongitude() == 0)) {
							card.distanceArea.setVisibility(View.GONE);
						} else {
							card.distanceArea.setVisibility(View.VISIBLE);
						}
						// Without a known user location the distance stays empty.
						Location userLocation = GlobalApplication.getInstance().getUserLocation();
						card.distance.setText(userLocation != null ? res
								.getDistanceToLocationWithoutUnit(userLocation) : "");

						card.itemView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The restaurant is passed as a Parcelable under the key
								// "Restaurant" for DetailsActivity to read.
								if (startFromEvent == 0) {
									Intent intent = new Intent(ListMerchantActivity.this, DetailsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putParcelable("Restaurant", res);
									intent.putExtras(bundle);
									startActivity(intent);
								} else {
									finish();
								}
							}

						});

					}
	
					@Override
					public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
						View cardItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_merchant, viewGroup, false);
						return new CardViewHolder(cardItem);
					}
	
					@Override
					public int getItemCount() {
						// A null data list counts as zero items.
						return restaurantParallaxRecyclerAdapter.getData() == null ? 0
								: restaurantParallaxRecyclerAdapter.getData().size();
					}
				});


		restaurantParallaxRecyclerAdapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll() {
			@SuppressLint("NewApi")
			@Override
			public void onParallaxScroll(float percentage, float offset, View parallax) {
				// Fades the toolbar background with the scroll fraction, scaled to an alpha from 0
				// to 255; for example 0.5 gives round(127.5) = 128. Nothing changes when the
				// adapter has no parallax header.
				if (restaurantParallaxRecyclerAdapter.getParallaxHeader() != null) {
					Drawable c = getToolBar().getBackground();
					c.setAlpha(Math.round(255 * percentage));
					UIUtils.setBackground(getToolBar(), c);
				}
			}
		});

		recycleView.setAdapter(restaurantParallaxRecyclerAdapter);

	}


	protected void showFilterButton() {
		showFilterButton(null);	
	}

	/**
	 * The click listener is attached only when the button is not yet shown, so options passed
	 * while it is visible have no effect.
	 */
	protected void showFilterButton(final Bundle options) {
		if (!filterMenu.isShown()) {
			filterMenu.setVisibility(View.VISIBLE);
			filterMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createFilterDialog(options);
				}
			});
		}
	}

	protected void showSortButton() {
		if (!sortMenu.isShown()) {
			sortMenu.setVisibility(View.VISIBLE);
		}
	}

	protected void showQuickMenu(final Restaurant res, final View targetView) {
		
	}

	/*
	 * Sub class vẽ lại hàm này để biết load gì theo Load Type của loader
	 */
	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle bundle) {
		return mloader;
	}

	@Override
	public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
		// Runs the adapter updates on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (getSupportActionBar() != null) {
						if (!getSupportActionBar().isShowing()) {
							getSupportActionBar().show();
						}
					}
					// A non-empty result replaces the adapter's whole list with the loader's list.
					if (((ListRestaurantLoader.Result) result).mRestaurants != null
							&& ((ListRestaurantLoader.Result) result).mRestaurants.size() > 0) {
						restaurants = ((ListRestaurantLoader.Result) result).mRestaurants;
						restaurantParallaxRecyclerAdapter.setData(restaurants);
					} else {
						// An empty first page clears the grid. An empty later page keeps the cards
						// already shown, and both cases stop further paging.
						if (((ListRestaurantLoader) mloader).getCurrentPage() <= 1) {
							// reset
							restaurants = new ArrayList<Restaurant>();
							restaurantParallaxRecyclerAdapter.setData(restaurants);
						}
						mIsReachedBottom = true;
					}
	
				} catch (Exception e) {
					// Any failure here, such as a result of another type, only stops further
					// paging.
					mIsReachedBottom = true;
				}
			}
		});
	}

	@Override
	protected int getSelfNavDrawerItem() {
		return super.getSelfNavDrawerItem();
	}

	@Override
	public void onLoaderReset(Loader<BaseResult> loader) {

	}

	protected void createFilterDialog() {
		createFilterDialog(null);
	}

	/**
	 * The dialog is built once and reused, so its onResult handler keeps writing into whatever
	 * mloader is at that moment. The disableCity option can only switch city selection off, never
	 * back on.
	 */
	private void createFilterDialog(final Bundle options) {
		if (mfilterDialog == null) {
			mfilterDialog = new FilterDialog(this) {
				@Override
				public void onResult(Intent itent) {
					Log.d(TAG, "itent:" + itent.getExtras());
					// The city id is always written, with 0 when the extra is missing. The array
					// extras are written only when present, each joined with a comma through
					// Const.implode.
					int cityId = itent.getIntExtra("cityId", 0);
					((ListRestaurantLoader) mloader).setCityId(cityId);

					String[] districtArr = itent.getStringArrayExtra("districtId");
					if (districtArr != null) {
						((ListRestaurantLoader) mloader).setDistrictId(Const.implode(",", districtArr));
					}
					String[] purposeArr = itent.getStringArrayExtra("purposeId");
					if (purposeArr != null) {
						((ListRestaurantLoader) mloader).setPurposeId(Const.implode(",", purposeArr));
					}
					String[] categoryArr = itent.getStringArrayExtra("categoryId");
					if (categoryArr != null) {
						((ListRestaurantLoader) mloader).setCategoryId(Const.implode(",", categoryArr));
					}
					String[] TimeOpenArr = itent.getStringArrayExtra("timeopenId");
					if (TimeOpenArr != null) {
						((ListRestaurantLoader) mloader).setTimeopenId(Const.implode(",", TimeOpenArr));
					}
					// Only positive numbers reach the loader, so a missing or zero bound leaves
					// the loader's earlier value unchanged. The same holds for the sale-off bounds
					// below.
					int minPrice = 0;
					if (itent.getStringExtra("MinPrice") != null)
						minPrice = Integer.parseInt(itent.getStringExtra("MinPrice"));
					if (minPrice > 0) {
						((ListRestaurantLoader) mloader).setMinPrice(minPrice);
					}
					int maxPrice = 0;
					if (itent.getStringExtra("MaxPrice") != null)
						maxPrice = Integer.parseInt(itent.getStringExtra("MaxPrice"));
					if (maxPrice > 0) {
						((ListRestaurantLoader) mloader).setMaxPrice(maxPrice);
					}
					int minSaleoff = 0;
					if (itent.getStringExtra("MinSaleoff") != null) {
						minSaleoff = Integer.parseInt(itent.getStringExtra("MinSaleoff"));
					}
					if (minSaleoff > 0) {
						((ListRestaurantLoader) mloader).setMinSaleoff(minSaleoff);
					}
					int maxSaleoff = 0;
					if (itent.getStringExtra("MaxSaleoff") != null) {
						maxSaleoff = Integer.parseInt(itent.getStringExtra("MaxSaleoff"));
					}
					if (maxSaleoff > 0) {
						((ListRestaurantLoader) mloader).setMaxSaleoff(maxSaleoff);
					}
					// All chosen filters are written to the loader before this single reload.
					Log.d(TAG, "filterDialog ok");
					((ListRestaurantLoader) mloader).reload();
				}
			};
		}
		if (options != null) {
			boolean disableCitySelect = options.getBoolean("disableCity");
			if (disableCitySelect) {
				mfilterDialog.disableCitySelect();
			}
		}
		mfilterDialog.show();
	}

	@Override
	public void onLogin() {
		super.onLogin();
	}

	@Override
	public void onLogout() {
		super.onLogout();
	}

	@Override
	public void refreshData() {
		// Does nothing until a subclass has created the loader.
		if (mloader != null) {
			mloader.reload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Scratch values written on every scroll event by mOnScrollListener.
	 */
	int pastVisiblesItems, visibleItemCount, totalItemCount;

	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Any scroll collapses an expanded sort menu.
			if (sortMenu.isExpanded()) {
				sortMenu.toggle();
			}
			visibleItemCount =  gridLayout.getChildCount();
			totalItemCount = gridLayout.getItemCount();
			int[] firstVisibleItems = null;
			// Passing null lets the layout manager allocate an array with one entry per span, so
			// two here. The larger of the two positions is used.
			firstVisibleItems = gridLayout.findFirstVisibleItemPositions(firstVisibleItems);
			pastVisiblesItems = firstVisibleItems[0]>firstVisibleItems[1]?firstVisibleItems[0]:firstVisibleItems[1];

			// load the next page when scrolled near the end of the list
			if (totalItemCount > visibleItemCount) {
				// Loads more when the visible window comes within half a screen of the end. For
				// example, with 20 items, 6 visible and first visible position 12, 20 - 3 = 17 <=
				// 18, so the next page is fetched. Lists that fit on one screen never page.
				if ((totalItemCount - visibleItemCount/2) <= (pastVisiblesItems + visibleItemCount)) {
					if (mloader != null && !mloader.isLoading() && !mIsReachedBottom) {
						((ListRestaurantLoader) mloader).nextPage();
						((ListRestaurantLoader) mloader).forceLoad();
					}
				}
			}

		}
	};

	/**
	 * Holds one card's views, looked up once when the view is inflated. Fonts, badge layout and
	 * star colours are set here, so binding only fills in data.
	 */
	public class CardViewHolder extends RecyclerView.ViewHolder {
		CardView cardviewRestaurant;
		protected ImageView img;
		protected TextView name;
		protected TextView address;
		protected TextView tvEndTime;
		protected TextView totalComments;
		protected TextView totalLike;
		protected TextView distance;
		protected CircleImage promotion;
		protected LinearLayout likeArea;
		protected LinearLayout commentArea;
		protected LinearLayout distanceArea;
		protected RatingBar ratingBar;

		public CardViewHolder(View v) {
			super(v);
			cardviewRestaurant = (CardView) v.findViewById(R.id.cardviewRestaurant);
			img = (ImageView) v.findViewById(R.id.img);
			name = (TextView) v.findViewById(R.id.name);
			name.setTypeface(TypefaceUtil.getInstance().getMediumFont());

			address = (TextView) v.findViewById(R.id.address);
			tvEndTime = (TextView) v.findViewById(R.id.tvMerchantEndTime);
			totalComments = (TextView) v.findViewById(R.id.total_comment);
			totalLike = (TextView) v.findViewById(R.id.total_like);
			distance = (TextView) v.findViewById(R.id.distance);
			promotion = (CircleImage) v.findViewById(R.id.promotion);

			likeArea = (LinearLayout) v.findViewById(R.id.like_area);
			commentArea = (LinearLayout) v.findViewById(R.id.comment_area);
			distanceArea = (LinearLayout) v.findViewById(R.id.distance_area);

			// Sizes the promotion badge as a circlePromotionHeight square pinned to the parent's
			// top-right corner, inset by keyline_2 from the top and right.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					circlePromotionHeight, circlePromotionHeight);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					(int) (v.getContext().getResources().getDimension(R.dimen.keyline_1)));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					(int) (v.getContext().getResources().getDimension(R.dimen.keyline_1)));
			lp.setMargins(0,
					(int) (v.getContext().getResources().getDimension(R.dimen.keyline_2)),
					(int) (v.getContext().getResources().getDimension(R.dimen.keyline_2)),
					0);
			promotion.setLayoutParams(lp);
			promotion.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circlePromotionHeight, CircleImage.TASK_DISPLAY_WITH_TXT);

			ratingBar = (RatingBar) v.findViewById(R.id.rating);
			// Tints the rating bar's star layers: layer 2 (filled stars) gets the selected colour,
			// layers 0 and 1 the unselected colour.
			LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
			stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.color_star_selected), PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.color_star_unselected), PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.color_star_unselected), PorterDuff.Mode.SRC_ATOP);
		}
	}
}
