/*
 * Backs a list with the caller's string list, held by reference. A row is inflated only when no
 * recycled one is given, and its text is set on every bind, so a reused row always shows its own
 * line.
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

/**
 * One text row per help line, for HelpDialog.
 */
public class HelpAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> contentArr;

	public HelpAdapter(Context _context, ArrayList<String> _contentArr) {
		super();
		this.context = _context;
		this.contentArr = _contentArr;
	}

	@Override
	public int getCount() {
		return contentArr.size();
	}

	@Override
	public Object getItem(int position) {
		return contentArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is offered and inflates a new one otherwise.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_text, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvItemText)).setText(contentArr.get(position));
		return convertView;
	}
}
