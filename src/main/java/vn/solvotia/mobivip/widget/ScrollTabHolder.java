/*
 * Callback contract: a list page reports its scroll position, tagged with its page index, and can
 * be told to adjust to a given scroll height.
 */
package vn.solvotia.mobivip.widget;

import android.widget.AbsListView;

public interface ScrollTabHolder {

	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
	void adjustScroll(int scrollHeight);

}
