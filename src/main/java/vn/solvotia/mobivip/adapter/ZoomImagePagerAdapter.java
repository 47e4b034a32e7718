/*
 * Gives a ViewPager a full-size PhotoView page for each URL in the album list. instantiateItem
 * creates the view, adds it and returns it as the page key, destroyItem removes it again, and
 * isViewFromObject can match them by identity because key and view are the same object.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import vn.solvotia.mobivip.util.ImageLoadOption;

/**
 * One zoomable page per image URL.
 */
public class ZoomImagePagerAdapter extends PagerAdapter {
	Context context;
	ArrayList<String> album;

	public ZoomImagePagerAdapter(Context _context, ArrayList<String> _album) {
		super();
		this.context = _context;
		this.album = _album;
	}

	@Override
	public int getCount() {
		return album.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view for every page, with no recycling of removed pages.
		PhotoView photoView = new PhotoView(context);
		ImageLoader.getInstance().displayImage(album.get(position), photoView, ImageLoadOption.options);
		// The page is added to the container before it is returned, as PagerAdapter expects.
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
