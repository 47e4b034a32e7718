package vn.solvotia.mobivip.adapter;

import android.view.View;
import android.view.ViewGroup;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.PrebookListActivity;

/**
 * The filter choices of PrebookListActivity's popup, in the branch popup's rows; tapping a row
 * applies that filter through PrebookListActivity.filterAction.
 */
public class PrebookPopupAdapter extends BranchPopupAdapter {
	PrebookListActivity prebookActivity;

	public PrebookPopupAdapter(PrebookListActivity _activity, String[] _values) {
		super(_activity, _values);
		this.prebookActivity = _activity;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View row = super.getView(position, view, parent);
		row.findViewById(R.id.tvPrebookPopupItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prebookActivity.filterAction(position);
			}
		});
		return row;
	}
}
