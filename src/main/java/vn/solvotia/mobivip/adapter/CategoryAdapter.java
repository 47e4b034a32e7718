/*
 * Supplies list rows from a CategoryItem list held by reference, reusing any recycled row the list
 * passes in. The image is loaded through the shared ImageLoader on every bind, so a recycled row
 * is always given a request for its new item's picture.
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
import vn.solvotia.mobivip.model.CategoryItem;
import vn.solvotia.mobivip.util.ImageLoadOption;

/**
 * The category list of the main screen: each row shows the category's picture, or its inactive
 * picture when the category is not active, under its title.
 */
public class CategoryAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference, so changes the caller makes appear after notifyDataSetChanged.
	 */
	ArrayList<CategoryItem> listGroup;

	public CategoryAdapter(Context _context, ArrayList<CategoryItem> _list) {
		super();
		this.context = _context;
		this.listGroup = _list;
	}

	@Override
	public int getCount() {
		return listGroup.size();
	}

	@Override
	public Object getItem(int position) {
		return listGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against parent without attaching, so the parent's layout parameters apply while
		// the list itself adds the row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
		}
		CategoryItem item = listGroup.get(position);
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivCategoryImage);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvCategoryTitle);

		// Only an isActive value of exactly 1 counts as active; 0 or any other value shows the
		// inactive image.
		ImageLoader.getInstance().displayImage(
				item.getIsActive() == 1 ? item.getGroupImage() : item.getImageInActive(), ivImage,
				ImageLoadOption.options);
		tvTitle.setText(item.getGroupTitle());
		return convertView;
	}
}
