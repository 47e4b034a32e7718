/*
 * Shows image tabs for a restaurant or an event received as intent extras, with tab titles taken
 * from a string array. The first title is replaced depending on the source: the product hint for
 * restaurant category 2 or for an event flagged 1, otherwise the item's deal name when present.
 * The titles, restaurant and event go to ImagesTabAdapter, which drives the pager and tab strip.
 */
package vn.solvotia.mobivip.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;

import com.astuetz.PagerSlidingTabStrip;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.ImagesTabAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;

public class ViewAlbumActivity extends BaseActivity {
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    Animation slideInAnim;
    ImagesTabAdapter tabAdapter;
    String[] titleTab;
    String product;
    Restaurant restaurant;
    EventItem event;
    BaseLoader galleryLoader;
    String TAG = "ViewAlbumActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerIndicatorDisable();
        setContentView(R.layout.activity_view_album);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        startActivityAnimation();
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabsImages);
        tabs.setBackgroundColor(getResources().getColor(R.color.primaryColor));
        tabs.setDividerColor(getResources().getColor(R.color.primaryColor));
        pager = (ViewPager) findViewById(R.id.viewPagerImages);

        titleTab = getResources().getStringArray(R.array.tab_indicator_res_pics);
        product = getResources().getString(R.string.text_hint_product);
        restaurant = getIntent().getParcelableExtra("Restaurant");
        event = getIntent().getParcelableExtra("Event");

        // When both extras are present, the restaurant wins and the event is ignored for titles.
        // With neither present, the default titles and title stay.
        if (restaurant != null) {
            setTitle(getResources().getString(R.string.text_picture_of_merchant) + " " + restaurant.getName());
            Log.d(TAG, "Category ID: " + restaurant.getCatId());
            // Category 2 takes the product hint; otherwise a non-null deal name replaces the first
            // title, and a null one keeps the array's default.
            if (restaurant.getCatId() == 2)
                titleTab[0] = product;
            else if (restaurant.getDealName() != null)
                titleTab[0] = restaurant.getDealName();
        } else if (event != null) {
            Log.d(TAG, "Event ID: " + event.getId());
            if (event.getIsMbsGrateful() == 1) //Ưu đãi của ứng dụng
                titleTab[0] = product;
            else if (event.getDealName() != null)
                titleTab[0] = event.getDealName();
            setTitle(getResources().getString(R.string.text_picture_of_merchant) + " " + event.getName());
        }

        //Set adapter for ViewPager
        tabAdapter = new ImagesTabAdapter(getSupportFragmentManager(), titleTab, restaurant, event);
        pager.setAdapter(tabAdapter);
        // The limit equals the tab count, so with 3 tabs every page stays alive while switching.
        pager.setOffscreenPageLimit(titleTab.length);
        // The strip is attached only after the pager has its adapter, since it takes the tab
        // titles from that adapter.
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is started right after the default back handling finishes the
        // activity.
        exitActivityAnimation();
    }
}
