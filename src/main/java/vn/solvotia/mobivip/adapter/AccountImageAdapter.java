/*
 * Feeds a list view with one row per AccountImageItem, showing its thumbnail, name and image count
 * from the list passed in; a recycled row view is reused when one is offered.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.customview.SquareImageView;
import vn.solvotia.mobivip.model.AccountImageItem;
import vn.solvotia.mobivip.util.ImageLoadOption;

public class AccountImageAdapter extends BaseAdapter{
	Context context;
	ArrayList<AccountImageItem> accountImageList;

	public AccountImageAdapter(Context _context,
			ArrayList<AccountImageItem> _list) {
		super();
		this.context = _context;
		this.accountImageList = _list;
	}

	@Override
	public int getCount() {
		// The count reads the caller's list directly, so changes to that list appear once the
		// adapter is told the data changed.
		return accountImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return accountImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not stay with an item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout is inflated only when no recycled view is offered; the child views are
		// looked up again on every call because nothing is cached in a tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.account_image_item, null);
		}
		
		SquareImageView ivThum = (SquareImageView) convertView.findViewById(R.id.ivMerchantImageGroup);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvMerchantName);
		TextView tvTotalImage = (TextView) convertView.findViewById(R.id.tvTotalMerchantImage);
		
		// The shared image loader fetches the thumbnail in the background with the common display
		// options.
		ImageLoader.getInstance().displayImage(
				accountImageList.get(position).getThumb(), ivThum, ImageLoadOption.options);
		tvName.setText(accountImageList.get(position).getName());
		// Prefixing an empty string turns the count into text; passing a bare int to setText would
		// be read as a string resource id.
		tvTotalImage.setText("" + accountImageList.get(position).getTotalImage());
		
		return convertView;
	}
	
	

}
