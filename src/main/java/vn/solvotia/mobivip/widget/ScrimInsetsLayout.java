package vn.solvotia.mobivip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The navigation drawer's frame in the common screen frame (layout toolbar).
 */
public class ScrimInsetsLayout extends FrameLayout {

	public ScrimInsetsLayout(Context context) {
		super(context);
	}

	public ScrimInsetsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
