/*
 * Shows a fixed array of strings as rows of a popup list, each with a white background and a
 * separator line above every row except the first.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vn.solvotia.mobivip.R;

public class BranchPopupAdapter extends BaseAdapter{
	Context activity;
	String[] values;
	
	/**
	 * Holds the row most recently returned by getView; each call overwrites it.
	 */
	View convertView;

	public BranchPopupAdapter(Context _context, String[] _values) {
		super();
		this.activity = _context;
		this.values = _values;
	}

	@Override
	public int getCount() {
		// The array length fixes the row count; the array is held by reference, not copied.
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as is; inflation happens only when the view passed in is null.
		convertView = view;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_branch_popup, null);
		}
		
		TextView tvPopupItem = (TextView) convertView.findViewById(R.id.tvPrebookPopupItem);
		View viewLine = convertView.findViewById(R.id.layoutView);
		
		tvPopupItem.setText(values[position]);
		
		// The white background is set on every bind, so a reused row never keeps another color.
		tvPopupItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// the first row has no separator line
		if (position == 0) {
			viewLine.setVisibility(View.GONE);
		} else {
			viewLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
}
