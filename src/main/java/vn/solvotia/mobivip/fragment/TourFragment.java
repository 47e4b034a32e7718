package vn.solvotia.mobivip.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.GuideActivity;

/**
 * The first-run tour over GuideActivity (a dialog on tablets, a full screen on phones). Its start
 * button begins using the app and its login button signs in, both through GuideActivity.
 */
public class TourFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tour, container, false);
		view.findViewById(R.id.btnTourStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GuideActivity) getActivity()).onclick_Start(v);
			}
		});
		view.findViewById(R.id.btnTourLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GuideActivity) getActivity()).onclick_Login(v);
			}
		});
		return view;
	}
}
