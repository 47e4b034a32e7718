/*
 * Shows a list of categories fetched by a loader and opens a details screen for the one tapped.
 * onActivityCreated starts loader CATEGORY_ID, onCreateLoader builds a CategoryLoader that reports
 * progress to the empty/loading view, and onLoadFinished puts a new adapter on the list on the UI
 * thread. A tap sends an analytics event for the first four positions. It then either launches
 * CategoryDetailsActivity with the item's id and title, or shows a notice dialog when the item is
 * not active. A static field holds one shared instance that getInstance hands out and onDestroy
 * clears.
 */
package vn.solvotia.mobivip.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.CategoryDetailsActivity;
import vn.solvotia.mobivip.adapter.CategoryAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.CategoryLoader;
import vn.solvotia.mobivip.model.CategoryItem;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;

public class CategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
	String TAG = "CategoryFragment";
	ListView lvShowGroup;
	CategoryAdapter groupAdapter;
	ArrayList<CategoryItem> listGroup;
	EmptyLoadingView emptyCategoryLoading;
	BaseLoader categoryLoader;
	Tracker tracker;
	NotifyAlertDialog notiDialog;
	/**
	 * Loader id passed to initLoader and checked again in onCreateLoader and onLoadFinished.
	 */
	private static final int CATEGORY_ID = 0;
	/**
	 * Shared instance created by getInstance and reset in onDestroy only when it refers to this
	 * object.
	 */
	public static CategoryFragment mInstance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_main, null);

		lvShowGroup = (ListView) view.findViewById(R.id.lvShowGroup);
		emptyCategoryLoading = (EmptyLoadingView) view.findViewById(R.id.emptyCategoryLoading);
		// Lets the loading view call refreshData through Refreshable to retry a load.
		emptyCategoryLoading.setRefreshable(this);
		// Starts empty so listGroup is never null before a load finishes; clicks index it by row
		// position, and rows only exist once a loaded adapter is set.
		listGroup = new ArrayList<>();

		// Get tracker.
		tracker = ((GlobalApplication) getActivity().getApplication())
				.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		tracker.setScreenName(TAG);

		lvShowGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				// Only positions 0 to 3 are tracked, each with value pos + 1, so tapping position
				// 2 sends label "Choose App" with value 3; other positions skip tracking but still
				// reach the active check below.
				switch (pos) {
				case 0:
					tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Choose Category")
							.setLabel("Choose Food").setValue(pos + 1).build());
					tracker.enableAdvertisingIdCollection(true);
					break;
				case 1:
					tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Choose Category")
							.setLabel("Choose Entertainment").setValue(pos + 1).build());
					tracker.enableAdvertisingIdCollection(true);
					break;
				case 2:
					tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Choose Category")
							.setLabel("Choose App").setValue(pos + 1).build());
					tracker.enableAdvertisingIdCollection(true);
					break;
				case 3:
					tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Choose Category")
							.setLabel("Choose Education").setValue(pos + 1).build());
					tracker.enableAdvertisingIdCollection(true);
					break;
				default:
					break;
				}

				// An active flag of exactly 1 opens the details screen; any other value shows the
				// notice dialog instead.
				if (listGroup.get(pos).getIsActive() == 1) {
					Intent intent = new Intent(getActivity().getApplicationContext(), CategoryDetailsActivity.class);
					// The category id and title travel to the details screen as extras under these
					// two keys.
					intent.putExtra("Category_Id", listGroup.get(pos).getId());
					intent.putExtra("Category_Name", listGroup.get(pos).getGroupTitle());
					startActivity(intent);
				} else {
					// A new dialog is built on every tap of an inactive item, and the field keeps
					// only the latest one.
					notiDialog = new NotifyAlertDialog(getActivity());
					notiDialog
							.setDialogTitle(
									getResources().getString(R.string.text_sliding_user_profile_notification))
							.setDialogMessage(
									getResources().getString(R.string.text_noti_discount_not_apply))
							.setDialogType(NotifyAlertDialog.DialogType.NOTIFY,
									NotifyAlertDialog.DialogButtonPosition.RIGHT)
							.setPositiveClickListener(
									getResources().getString(R.string.text_close), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					notiDialog.show();
				}

			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts the loader, or reconnects to an existing one, once the activity exists; results
		// come back through onLoadFinished.
		getLoaderManager().initLoader(CATEGORY_ID, null, this);
	}

	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
		if (id == CATEGORY_ID) {
			// Kept in a field so refreshData can call reload on it; for any other id the method
			// returns whatever the field already holds, possibly null.
			categoryLoader = new CategoryLoader(getActivity());
			categoryLoader.setProgressNotifiable(emptyCategoryLoading);
		}
		return categoryLoader;
	}

	@Override
	public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
		final int id = loader.getId();
		// The list and adapter are touched inside this Runnable, so the work is posted to the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (id == CATEGORY_ID) {
					// The cast relies on loader CATEGORY_ID being the CategoryLoader created in
					// onCreateLoader.
					ArrayList<CategoryItem> newList = ((CategoryLoader.CategoryResult) result).categoryList;

					// A null or empty result leaves the current list, adapter and rows on screen.
					if (newList != null && newList.size() > 0) {
						listGroup = newList;

						// A fresh adapter is built for each non-empty result, so the list shows
						// exactly the new items.
						groupAdapter = new CategoryAdapter(getActivity(), listGroup);
						lvShowGroup.setAdapter(groupAdapter);
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only when it points to this fragment, so destroying some
		// other instance leaves it in place.
		if (mInstance == this)
			mInstance = null;
	}

	@Override
	public void onLoaderReset(Loader<BaseResult> loader) {

	}

	/**
	 * The instance is created on the first call, and every later call returns that same object
	 * until it is destroyed.
	 */
	public static CategoryFragment getInstance() {
		if (mInstance == null)
			mInstance = new CategoryFragment();
		return mInstance;
	}

	@Override
	public void refreshData() {
		// The loader field stays null until onCreateLoader has run, and until then a refresh
		// request does nothing.
		if (categoryLoader != null)
			categoryLoader.reload();
	}

}
