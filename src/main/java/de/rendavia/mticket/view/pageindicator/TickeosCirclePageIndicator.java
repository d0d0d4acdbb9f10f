/*
 * Draws one circle per ViewPager page, filled for the selected page and outlined for the rest, and
 * passes every pager callback on to an optional second listener. Nothing is drawn until
 * setViewPager registers this view with a pager; onPageSelected then stores the page and redraws.
 */
package de.rendavia.mticket.view.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.common.ColorUtils;

/**
 * A row of circles below a ViewPager, one per page; the circle of the current page is filled.
 * Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class TickeosCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the filled circle; set from the pager in setViewPager, then changed only by
     * onPageSelected.
     */
    private int currentPage;

    public TickeosCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = ColorUtils.dpToPx(4, context);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ColorUtils.dpToPx(1, context));
        setIndicatorColor(Color.BLACK);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregistering from the previous pager keeps its events from still moving this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // onPageSelected fires only on later changes, so the current page is read here.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setIndicatorColor(int color) {
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns until a pager with an adapter exists; an empty adapter draws nothing.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Circles three radii apart, centred in the view.
        float distance = radius * 3;
        // The row spans (count - 1) * distance, and half of the remaining width comes before it.
        // Example: width 200, radius 8, distance 24 and count 5 give firstX = 52 and centres from
        // 52 to 148.
        float firstX = (getWidth() - (count - 1) * distance) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * distance, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before invalidate so the redraw fills the new circle.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
