package vn.solvotia.mobivip.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

/**
 * A screen root that tells its listener when the soft keyboard comes up or goes down, judged from
 * how much of the screen the window shows (the keyboard takes more than a quarter of it).
 */
public class SoftKeyboardHandledRelativeLayout extends RelativeLayout {
	private boolean isKeyboardShown;
	private SoftKeyboardVisibilityChangeListener listener;

	public SoftKeyboardHandledRelativeLayout(Context context) {
		super(context);
	}

	public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect visible = new Rect();
		getWindowVisibleDisplayFrame(visible);
		int screenHeight = getRootView().getHeight();
		boolean shown = screenHeight - visible.bottom > screenHeight / 4;
		if (listener != null && shown != isKeyboardShown) {
			if (shown) {
				listener.onSoftKeyboardShow();
			} else {
				listener.onSoftKeyboardHide();
			}
		}
		isKeyboardShown = shown;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		this.listener = listener;
	}

	/** Hides the soft keyboard of the activity this layout is in. */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getContext() instanceof Activity && ((Activity) getContext()).getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public interface SoftKeyboardVisibilityChangeListener {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}
}
