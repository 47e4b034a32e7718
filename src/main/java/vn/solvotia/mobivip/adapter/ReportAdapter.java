/*
 * Backs a list with ReportItem objects held by reference, showing only each item's title in a text
 * row. Rows are recycled when the list offers one, and getItem returns the whole ReportItem for
 * the tapped position.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.ReportItem;

/**
 * The reasons of ReportWrongRestaurantDialog, one title a row; getItem gives the ReportItem.
 */
public class ReportAdapter extends BaseAdapter {
	Context context;
	ArrayList<ReportItem> reportList;

	public ReportAdapter(Context _context, ArrayList<ReportItem> _reportList) {
		super();
		this.context = _context;
		this.reportList = _reportList;
	}

	@Override
	public int getCount() {
		return reportList.size();
	}

	@Override
	public Object getItem(int position) {
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled one is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_text, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvItemText)).setText(reportList.get(position).getTitle());
		return convertView;
	}
}
