/*
 * Stores the view size passed to setDimensions and strokes one rectangle from the origin to that
 * size, using a paint set up at construction; drawing before any size has been set only logs a
 * warning.
 */
package de.rendavia.mticket.view.ticket;

import android.graphics.Canvas;
import android.graphics.Paint;

import de.rendavia.mticket.common.ColorUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.UiHelper;

import kotlin.Pair;

/**
 * Draws a colored rectangular border along the canvas edges.
 */
public final class RectBorderStrategy implements BorderStrategy {

    private final String logTag = "BorderStrategy";
    private final Paint borderPaint = new Paint();
    private Pair<Float, Float> dimensions;

    public RectBorderStrategy(final String hexColor,
                              final int strokeWidthDp) {
        // The stroke width is given in dp and converted to pixels once; STROKE style draws an
        // outline instead of a fill.
        this.borderPaint.setStrokeWidth(UiHelper.dpToPx(strokeWidthDp));
        this.borderPaint.setColor(ColorUtils.parseColor(hexColor));
        this.borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void setDimensions(final int width, final int height) {
        // Replaced on each call, so the most recent size is the one drawn.
        this.dimensions = new Pair<Float, Float>((float) width, (float) height);
    }

    @Override
    public final void drawBorder(final Canvas canvas) {
        if (this.dimensions == null)
            LogCat.w(this.logTag,
                    "Set dimensions before calling draw" +
                            " Border. In View class use the method" +
                            " onSizeChanged()");
        else
            canvas.drawRect(0, 0, this.dimensions.getFirst(), this.dimensions.getSecond(),
                    this.borderPaint);
    }

}
