package vn.solvotia.mobivip.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's floating action button: com.getbase's, so it can be added to a FloatingActionsMenu.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
