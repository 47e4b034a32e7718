/*
 * Draws a progress ring with a centered label. Each setter stores its value and calls invalidate,
 * so onDraw repaints from the stored state.
 */
package vn.solvotia.mobivip.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a text in its middle: the rim is the full circle, the bar covers progress degrees
 * of it (0 to 360) clockwise from the top.
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private String text = "";

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are given in dp and scaled by density: at density 2 the stroke is 6 pixels wide
		// and the text 32 pixels high.
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(3 * density);
		rimPaint.setColor(Color.parseColor("#ff5722"));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(3 * density);
		barPaint.setColor(Color.parseColor("#bf360c"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * density);
		textPaint.setColor(Color.parseColor("#ff5722"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centered on its path, so insetting the bounds by the stroke width keeps the
		// whole ring inside the view.
		float inset = rimPaint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Starts at -90 degrees, the top of the ring, and sweeps clockwise: progress 90 fills a
		// quarter and 360 the whole ring.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		// ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the middle of the text sits at the view's center.
		canvas.drawText(text, getWidth() / 2f,
				getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setRimColor(int color) {
		rimPaint.setColor(color);
		invalidate();
	}

	public void setProgress(int progress) {
		// Not clamped; a sweep of 360 or more draws the full circle.
		this.progress = progress;
		invalidate();
	}
}
