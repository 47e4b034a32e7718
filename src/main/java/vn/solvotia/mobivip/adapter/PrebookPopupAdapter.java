package vn.solvotia.mobivip.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.PrebookListActivity;

/**
 * The filter choices of PrebookListActivity's popup; tapping a row applies that filter through
 * PrebookListActivity.filterAction. Rows are separated by a line view.
 */
public class PrebookPopupAdapter extends BaseAdapter {
	PrebookListActivity activity;
	String[] values;

	public PrebookPopupAdapter(PrebookListActivity _activity, String[] _values) {
		super();
		this.activity = _activity;
		this.values = _values;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_branch_popup, null);
		}
		TextView tvPopupItem = (TextView) convertView.findViewById(R.id.tvPrebookPopupItem);
		tvPopupItem.setText(values[position]);
		tvPopupItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.filterAction(position);
			}
		});
		// the first row has no separator line
		convertView.findViewById(R.id.layoutView).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
