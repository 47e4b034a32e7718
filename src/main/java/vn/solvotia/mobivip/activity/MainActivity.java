/*
 * Builds the main screen from a two-page tab pager, an image slider filled by a loader, and a
 * second loader whose only job is to refresh the navigation drawer. onLoadFinished tells the two
 * results apart by loader id. For the slider it replaces the shared slides list with one item per
 * restaurant, then refreshes the slider adapter and the dot indicator. The slider adapter reads
 * slides directly, so the list may change only together with notifyDataSetChanged. The method also
 * shows a pending popup that is not meant for all screens, and may start sign-in.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.fragment.CategoryFragment;
import vn.solvotia.mobivip.fragment.EventListFragment;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.HotNewsLoader;
import vn.solvotia.mobivip.loader.ImageSliderLoader;
import vn.solvotia.mobivip.model.MainImageSliderItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.DotPageIndicator;
import vn.solvotia.mobivip.ui.PopupDialog;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.ImageLoadOption;

/**
 * Main screen: the image slider above two tabs, categories (0) and events (1), chosen by the
 * "mainactivity_tab" extra. The LOGIN action of Const.INTENT_FLASH_ACTION_NAME starts sign-in.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult> {
    /**
     * The loader ids pick the loader that onCreateLoader builds and the branch that onLoadFinished
     * takes.
     */
    private static final int SLIDER_LOADER_ID = 0;
    private static final int HOT_NEWS_LOADER_ID = 1;
    ViewPager pager, slider;
    DotPageIndicator indicator;
    /**
     * Shared by the slider adapter and onLoadFinished. It is final, so the adapter always reads
     * the same instance, and it stays empty, giving zero pages, until the first slider result
     * arrives.
     */
    final ArrayList<MainImageSliderItem> slides = new ArrayList<MainImageSliderItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.app_name));

        final String[] titles = { getString(R.string.left_menu_field), getString(R.string.left_menu_event) };
        pager = (ViewPager) findViewById(R.id.main_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the event list.
                return position == 0 ? new CategoryFragment() : new EventListFragment();
            }

            @Override
            public int getCount() {
                // The page count follows the titles array, so there are two pages.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Defaults to tab 0, categories, when the extra is absent; ViewPager limits an
        // out-of-range value to a valid page.
        pager.setCurrentItem(getIntent().getIntExtra("mainactivity_tab", 0));
        ((PagerSlidingTabStrip) findViewById(R.id.main_tabs)).setViewPager(pager);

        indicator = (DotPageIndicator) findViewById(R.id.main_slider_indicator);
        slider = (ViewPager) findViewById(R.id.main_slider);
        slider.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new ImageView that destroyItem removes again. isViewFromObject
                // compares identity, because the page object is the view itself.
                final MainImageSliderItem item = slides.get(position);
                ImageView image = new ImageView(MainActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setContentDescription(item.getTitle());
                ImageLoader.getInstance().displayImage(item.getImageUrl(), image, ImageLoadOption.options);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                        // The id was built with String.valueOf from an int in onLoadFinished, so
                        // parsing succeeds. For example, restaurant 17 becomes "17" and then 17
                        // again here.
                        intent.putExtra("Pro_ID", Integer.parseInt(item.getId()));
                        startActivity(intent);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        slider.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the visible slide.
                indicator.setCurrentPage(position);
            }
        });
        // initLoader reuses an existing loader with the same id, for example after rotation, and
        // hands back its last result instead of loading again.
        getSupportLoaderManager().initLoader(SLIDER_LOADER_ID, null, this);
        // the drawer's unread hot news count
        getSupportLoaderManager().initLoader(HOT_NEWS_LOADER_ID, null, this);

        // BaseActivity shows a popup for all screens; the version check's other popup shows here, once
        if (popup != null && !popup.isAllScreen()) {
            new PopupDialog(this, popup).show();
            GlobalApplication.getInstance().setPopup(null);
        }

        // equals is called on the constant, so a missing extra (null) simply means no sign-in.
        if (Const.INTENT_FLASH_ACTION_LOGIN.equals(getIntent().getStringExtra(Const.INTENT_FLASH_ACTION_NAME)))
            LoginManager.getManager().justlogin(this, mLoginCallBackListener);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // The drawer highlights the item matching the current tab. Before pager is set it falls
        // back to the category item.
        return pager != null && pager.getCurrentItem() == 1 ? NAVDRAWER_ITEM_EVENT : NAVDRAWER_ITEM_CATEGORY;
    }

    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
        // Any id other than the hot-news one gets the slider loader, which the cast in
        // onLoadFinished relies on.
        return id == HOT_NEWS_LOADER_ID ? new HotNewsLoader(this, 0) : new ImageSliderLoader(this);
    }

    @Override
    public void onLoadFinished(final Loader<BaseResult> loader, final BaseResult result) {
        // Posted to the UI thread because it touches views and the slides list that the adapter
        // reads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The hot-news result is not read here; the drawer is only rebuilt.
                if (loader.getId() == HOT_NEWS_LOADER_ID) {
                    populateNavDrawer(true);
                    return;
                }
                // Clearing before refilling makes each result replace the slides rather than add
                // to them. A null list leaves the slider empty.
                slides.clear();
                if (((ImageSliderLoader.ImageSliderResult) result).listImageSlider != null)
                    for (Restaurant r : ((ImageSliderLoader.ImageSliderResult) result).listImageSlider)
                        slides.add(new MainImageSliderItem(String.valueOf(r.getId()), r.getName(), r.getmPicture()));
                slider.getAdapter().notifyDataSetChanged();
                // The total is set after the refill, so the dot count matches the pages, for
                // example 5 restaurants give 5 dots.
                indicator.setTotalPages(slides.size());
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {
    }
}
