/*
 * Binds each Restaurant of the caller's list to a row, starting the thumbnail load through the
 * shared ImageLoader with the app-wide display options and setting the name and address texts. The
 * list is held by reference, not copied, so the caller's later changes show after
 * notifyDataSetChanged.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.ImageLoadOption;

/**
 * The suggested merchants: thumbnail, name and address a row.
 */
public class SuggestListAdapter extends BaseAdapter {
	Context context;
	ArrayList<Restaurant> restaurants;

	public SuggestListAdapter(Context _context, ArrayList<Restaurant> _restaurants) {
		super();
		this.context = _context;
		// Stored as given; a null list would make getCount throw a NullPointerException.
		this.restaurants = _restaurants;
	}

	@Override
	public int getCount() {
		return restaurants.size();
	}

	@Override
	public Object getItem(int position) {
		return restaurants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation; the image and both texts are set again below for every
		// row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_suggest_merchant, parent, false);
		}
		Restaurant res = restaurants.get(position);
		ImageLoader.getInstance().displayImage(res.getThumb(),
				(ImageView) convertView.findViewById(R.id.ivSuggestThumb), ImageLoadOption.options);
		((TextView) convertView.findViewById(R.id.tvSuggestName)).setText(res.getName());
		((TextView) convertView.findViewById(R.id.tvSuggestAddress)).setText(res.getAddress());
		return convertView;
	}
}
