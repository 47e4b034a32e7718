/*
 * Static helpers for views: the theme's action-bar height, hiding a view from accessibility,
 * bitmap scaling, a click lock that lifts itself, and HeightAnimation, which rewrites a view's
 * layout height on every frame.
 */
package vn.solvotia.mobivip.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** View helpers. */
public class UIUtils {

	/** The height of the action bar of the context's theme, in pixels. */
	public static int calculateActionBarSize(Context context) {
		TypedArray values = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int size = values.getDimensionPixelSize(0, 0);
		// The size is read before recycling, since a recycled TypedArray must not be used; it is 0
		// when the theme has no action-bar size.
		values.recycle();
		return size;
	}

	public static void setAccessibilityIgnore(View view) {
		view.setClickable(false);
		view.setFocusable(false);
		view.setContentDescription("");
		view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	}

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/** Disables the view for a while, so a double tap acts once. */
	public static void tmpDisableClickOnView(final View view, int millis) {
		view.setEnabled(false);
		// A disabled view fires no clicks, so taps during millis are dropped; the re-enable runs
		// later from the view's message queue.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, millis);
	}

	/** Animates a view's height from one value to another. */
	public static class HeightAnimation extends Animation {
		private final View mView;
		private final int mFromHeight;
		private final int mToHeight;

		public HeightAnimation(View view, int fromHeight, int toHeight) {
			mView = view;
			mFromHeight = fromHeight;
			mToHeight = toHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The height moves linearly with the interpolated time: going from 0 to 200, a time of
			// 0.25 gives 50. requestLayout makes the new height take effect.
			mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
			mView.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
}
