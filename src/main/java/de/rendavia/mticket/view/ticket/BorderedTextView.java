/*
 * A TextView that passes its size to a BorderStrategy on each size change and, after the text is
 * drawn, lets the strategy paint over it.
 */
package de.rendavia.mticket.view.ticket;

import android.content.Context;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An AppCompatTextView that draws a border using a {@link BorderStrategy}.
 */
public final class BorderedTextView extends AppCompatTextView {

    private final BorderStrategy borderStrategy;

    public BorderedTextView(final Context context,
                            final BorderStrategy borderStrategy) {
        super(context);
        // The strategy must not be null, because onDraw and onSizeChanged call it without a check.
        this.borderStrategy = borderStrategy;
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Undoing the scroll offset keeps the border on the view's edges instead of letting it
        // move with scrolled text.
        if(canvas != null)
            canvas.translate(this.getScrollX(), this.getScrollY());

        if(canvas != null)
            this.borderStrategy.drawBorder(canvas);
    }

    @Override
    protected final void onSizeChanged(final int width, final int height,
                                       final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        this.borderStrategy.setDimensions(width, height);
    }
}
