/*
 * Draws the shadow after the children, so it lies over the content. The band is full width, starts
 * setShadowTopOffset pixels down and is toolbar_shadow_height tall.
 */
package vn.solvotia.mobivip.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import vn.solvotia.mobivip.R;

/**
 * A FrameLayout that draws the toolbar's shadow over its content, setShadowTopOffset pixels from
 * its top.
 */
public class DrawShadowFrameLayout extends FrameLayout {
	private Drawable mShadowDrawable;
	private int mShadowTopOffset;

	public DrawShadowFrameLayout(Context context) {
		this(context, null);
	}

	public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadowDrawable = ContextCompat.getDrawable(context, R.drawable.bottom_shadow);
		// Without this, a FrameLayout with no background is flagged to skip draw, and the override
		// would never run.
		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// An offset of 56 with a shadow height of 8 gives the band from 56 to 64.
		mShadowDrawable.setBounds(0, mShadowTopOffset, getWidth(),
				mShadowTopOffset + getResources().getDimensionPixelSize(R.dimen.toolbar_shadow_height));
		mShadowDrawable.draw(canvas);
	}

	public void setShadowTopOffset(int shadowTopOffset) {
		mShadowTopOffset = shadowTopOffset;
		invalidate();
	}
}
