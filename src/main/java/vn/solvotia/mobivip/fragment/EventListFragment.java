/*
 * Loads a list of events through an EventLoader and shows them in a ListView. onCreateView
 * inflates the views, links the loading view for retries, and sends a screen-view hit with the
 * tracker. onActivityCreated starts loader ID_EVENT_LOADER. onLoadFinished then sets every event's
 * type to 1 and installs a new adapter on the UI thread. refreshData asks the stored loader to
 * reload.
 */
package vn.solvotia.mobivip.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.EventAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.EventLoader;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.GlobalApplication;

public class EventListFragment extends Fragment implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
	public static final String TAG = "EventListFragment";
	/**
	 * Same id is used by initLoader, onCreateLoader and the switch in onLoadFinished.
	 */
	private static final int ID_EVENT_LOADER = 0;
	public ListView mList;
	public EventAdapter mAdapter;
	public ArrayList<EventItem> mData;
	public String strJson;
	public BaseLoader eventLoader;
	public EmptyLoadingView mLoadingView;
	public View view;
	Tracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_event_list, null);
		mList = (ListView) view.findViewById(R.id.frm_eventList_lvContainer);
		mLoadingView = (EmptyLoadingView) view.findViewById(R.id.frm_eventList_vloadingview);
		mLoadingView.setRefreshable(this);
		// Replaced by the loader result in onLoadFinished, so this empty list only covers the time
		// before the first load.
		mData = new ArrayList<>();
		
		// Get tracker.
		tracker = ((GlobalApplication) getActivity().getApplication())
				.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		tracker.setScreenName(TAG);
		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);
		
		return view;
	}

	/**
	 * Relies on mAdapter having been created by a finished load; it notifies the same adapter and
	 * attaches it to the list again.
	 */
	public void refreshListview() {
		mAdapter.notifyDataSetChanged();
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(ID_EVENT_LOADER, null, this);
	}

	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
		if (id == ID_EVENT_LOADER) {
			eventLoader = new EventLoader(getActivity());
			eventLoader.setProgressNotifiable(mLoadingView);
		}
		return eventLoader;
	}

	@Override
	public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
		final int id = loader.getId();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (id) {
				case ID_EVENT_LOADER:
					// mData is overwritten even when the result list is null; in that case the
					// adapter and list on screen stay as they were.
					mData = ((EventLoader.EventResult) result).eventItems;
					if (mData != null) {
						for(int i=0; i < mData.size(); i++){
							// Every event is set to type 1 before it reaches the adapter.
							mData.get(i).setType(1);
						}
						mAdapter = new EventAdapter(getActivity(), mData);
						mList.setAdapter(mAdapter);
					}
					break;
				}
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<BaseResult> loader) {

	}

	@Override
	public void refreshData() {
		// eventLoader is only assigned in onCreateLoader, so a refresh before that is ignored.
		if (eventLoader != null)
			eventLoader.reload();
	}

}
