/*
 * Draws a horizontal row of equally spaced circles, one per page, and paints the circle at the
 * current index with a separate paint. Each setter changes the count, index, colours or radius and
 * then calls invalidate, so onDraw runs again with the new state. Set the page total before the
 * current page, because a current index is accepted only when it is below the total.
 */
package vn.solvotia.mobivip.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import vn.solvotia.mobivip.R;

/**
 * Row of dots, one per page, with the current page drawn in the fill color.
 */
public class DotPageIndicator extends View {

    /**
     * Paint for every dot except the current one; it is light gray by default and setStrokeColor
     * changes it.
     */
    private final Paint mPaintPages = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCurrentPage = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mTotalPages;
    private int mCurrentPage;

    /**
     * Circle radius in canvas units, first read from a resource and later replaceable through
     * setRadius.
     */
    private float mRadius;

    public DotPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintPages.setColor(Color.LTGRAY);
        mPaintPages.setStrokeWidth(1f);
        mPaintPages.setStyle(Paint.Style.FILL_AND_STROKE);

        int fillColor = getResources().getColor(R.color.primaryColor);

        mPaintCurrentPage.setColor(fillColor);
        mPaintCurrentPage.setStyle(Paint.Style.FILL_AND_STROKE);
        
        TypedValue outValue = new TypedValue();
        // The true argument resolves resource references, so the value that is read is the final
        // one.
        getResources().getValue(R.dimen.dot_page_indicator_radius, outValue, true);
        // getFloat reads the raw float data, so this call applies no density conversion the way
        // getDimension would.
        mRadius = outValue.getFloat();
    }

    public void setTotalPages(int pageCount) {
        // Negative counts and unchanged values are ignored. Lowering the total does not reset
        // mCurrentPage, so a current index at or past the new total matches no dot and nothing is
        // highlighted.
        if ((mTotalPages != pageCount) && (pageCount >= 0)) {
            mTotalPages = pageCount;
            invalidate();
        }
    }
    public void setCurrentPage(int currentPage) {
        // Only indices in [0, mTotalPages) are accepted, so while the total is zero every call is
        // ignored.
        if ((mCurrentPage != currentPage) &&
            (currentPage >= 0) &&
            (currentPage < mTotalPages)) {
            mCurrentPage = currentPage;
            invalidate();
        }
    }
    public void setFillColor(int fillColor) {
        mPaintCurrentPage.setColor(fillColor);
        invalidate();
    }
    public void setStrokeColor(int strokeColor) {
        mPaintPages.setColor(strokeColor);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        
        // The width is split into mTotalPages + 1 gaps so the dots get equal margins at both ends.
        // For example, a width of 400 with 3 pages gives dX 100 and centers at 100, 200 and 300.
        float dX = width / (float)(mTotalPages + 1);
        float dY = height / 2f;

        float cX = dX;
        float cY = dY;

        for (int pageIndex = 0; pageIndex < mTotalPages; pageIndex++) {
            if (pageIndex == mCurrentPage) {
                canvas.drawCircle(cX, cY, mRadius, mPaintCurrentPage);
            }
            else {
                canvas.drawCircle(cX, cY, mRadius, mPaintPages);
            }
            cX += dX;
        }
    }
}
