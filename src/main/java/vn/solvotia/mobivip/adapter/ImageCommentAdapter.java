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
import vn.solvotia.mobivip.util.ImageLoadOption;

/**
 * The thumbnails of a comment's photos, one square image per URL.
 */
public class ImageCommentAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> images;

	public ImageCommentAdapter(Context _context, ArrayList<String> _images) {
		super();
		this.context = _context;
		this.images = _images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false);
		}
		ImageLoader.getInstance().displayImage(images.get(position),
				(ImageView) convertView.findViewById(R.id.ivGridImage), ImageLoadOption.options);
		return convertView;
	}
}
