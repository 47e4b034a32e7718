/*
 * Runs a callback when a scrolling list nears its end, which lets a caller load more items.
 */
package vn.solvotia.mobivip.loader;

import android.widget.AbsListView;

public class Pager implements AbsListView.OnScrollListener {
	
	private Runnable mCallback;
	private boolean mNeedLoad;
	public Pager(Runnable runable) {
		mCallback = runable;
		mNeedLoad = false;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(totalItemCount > visibleItemCount) {
			// The callback fires when the last visible position is within half a screen of the
			// total. For example, with 50 items and 10 visible it fires once the first visible
			// item is 35 or later. It fires again on every scroll event that meets this condition.
			if((totalItemCount - visibleItemCount/2) <= (firstVisibleItem+visibleItemCount)) {
				mNeedLoad = true;
				if(mNeedLoad && mCallback != null) {
					mCallback.run();	
				}
			}
			
		}
		
		
	}
	

}
