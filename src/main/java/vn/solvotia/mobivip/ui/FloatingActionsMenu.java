package vn.solvotia.mobivip.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * com.getbase's floating actions menu whose expand button can also show an icon.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

	public FloatingActionsMenu(Context context) {
		super(context);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the drawable on the expand button.
	 */
	public void setIcon(int resId) {
		((ImageButton) findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button))
				.setImageResource(resId);
	}
}
