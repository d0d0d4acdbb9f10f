/*
 * Keeps border drawing apart from the view: the size arrives first through setDimensions, and
 * drawBorder then paints on the canvas the view hands over.
 */
package de.rendavia.mticket.view.ticket;

import android.graphics.Canvas;

/**
 * Draws a border around a view. The view hands over its size in onSizeChanged and lets the
 * strategy draw in onDraw.
 */
public interface BorderStrategy {

    /**
     * @param width  the view's width in pixels
     * @param height the view's height in pixels
     */
    void setDimensions(int width, int height);

    void drawBorder(Canvas canvas);

}
