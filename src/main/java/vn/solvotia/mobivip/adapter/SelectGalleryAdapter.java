package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.CustomGallery;
import vn.solvotia.mobivip.util.ImageLoadOption;

/**
 * The device's images for CustomGalleryActivity. addAll replaces the contents with the caller's
 * own objects, so a selection made here is seen in the caller's list. In multiple-pick mode each
 * image shows a mark while it is selected.
 */
public class SelectGalleryAdapter extends BaseAdapter {
	Context context;
	ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	boolean isActionMultiplePick;

	public SelectGalleryAdapter(Context _context) {
		super();
		this.context = _context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	public void addAll(ArrayList<CustomGallery> files) {
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();
	}

	/** Flips the selection of the item and its mark on the given row view. */
	public void changeSelection(View v, int position) {
		data.get(position).isSeleted = !data.get(position).isSeleted;
		v.findViewById(R.id.imgQueueMultiSelected)
				.setVisibility(data.get(position).isSeleted ? View.VISIBLE : View.GONE);
	}

	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
		}
		ImageLoader.getInstance().displayImage("file://" + data.get(position).sdcardPath,
				(ImageView) convertView.findViewById(R.id.imgQueue), ImageLoadOption.options);
		convertView.findViewById(R.id.imgQueueMultiSelected).setVisibility(
				isActionMultiplePick && data.get(position).isSeleted ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
