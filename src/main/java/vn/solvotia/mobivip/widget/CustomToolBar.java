package vn.solvotia.mobivip.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * The toolbar of the common screen frame (layout toolbar).
 */
public class CustomToolBar extends Toolbar {

	public CustomToolBar(Context context) {
		super(context);
	}

	public CustomToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
