package vn.solvotia.mobivip.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for in.srain.cube's grid with header and footer views.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
