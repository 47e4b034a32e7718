/*
 * Builds the pages of a tabbed image pager, one fragment per tab, and each fragment is handed the
 * same restaurant and event item given to the constructor. The tab count and the tab labels both
 * come from the title array, so that array decides how many times the pager asks for a fragment.
 * Fragments are created new on each getItem call; the state pager then owns their lifecycle.
 */
package vn.solvotia.mobivip.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import vn.solvotia.mobivip.fragment.ImageFoodsFragment;
import vn.solvotia.mobivip.fragment.ImageMemberFragment;
import vn.solvotia.mobivip.fragment.ImageSpacesFragment;
import vn.solvotia.mobivip.fragment.ImageSummaryFragment;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;

public class ImagesTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Its length sets the page count and each entry is the label for the same index, so it must
     * not be null.
     */
    public String[] titleTabs;
    Restaurant restaurant;
    EventItem eventItem;

    public ImagesTabAdapter(FragmentManager fm, String[] _titleTabs, Restaurant restaurant, EventItem eventItem) {
        super(fm);
        this.titleTabs = _titleTabs;
        this.restaurant = restaurant;
        this.eventItem = eventItem;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // Positions 0 to 3 map to the foods, spaces, summary and member fragments in that order;
        // each one receives the restaurant and event item before it is returned.
        switch (position) {
            case 0:
                ImageFoodsFragment foodsFragment = new ImageFoodsFragment();
                foodsFragment.setRestaurant(this.restaurant);
                foodsFragment.setEventItem(eventItem);
                fragment = foodsFragment;
                break;
            case 1:
                ImageSpacesFragment spacesFragment = new ImageSpacesFragment();
                spacesFragment.setRestaurant(this.restaurant);
                spacesFragment.setEventItem(eventItem);
                fragment = spacesFragment;
                break;
                case 2:
                    ImageSummaryFragment summaryFragment = new ImageSummaryFragment();
                    summaryFragment.setRestaurant(this.restaurant);
                    summaryFragment.setEventItem(eventItem);
                    fragment = summaryFragment;
                    break;
                case 3:
                    ImageMemberFragment memberFragment = new ImageMemberFragment();
                    memberFragment.setRestaurant(this.restaurant);
                    memberFragment.setEventItem(eventItem);
                    fragment = memberFragment;
                    break;
            // Any position of 4 or more gets another foods fragment, so a title array of six
            // entries shows foods pages at tabs 4 and 5.
            default:
                ImageFoodsFragment imageFoodsFragment = new ImageFoodsFragment();
                imageFoodsFragment.setRestaurant(this.restaurant);
                imageFoodsFragment.setEventItem(eventItem);
                fragment = imageFoodsFragment;
                break;
        }


        return fragment;
    }

    @Override
    public int getCount() {
        return this.titleTabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position is used as a direct index into the title array, so it must be below its
        // length.
        return titleTabs[position];
    }
}
