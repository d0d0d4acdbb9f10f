/*
 * Lays out icons in a horizontal row: each addDrawable appends an ImageView sized to its drawable,
 * and clearDrawables empties the row so it can be reused.
 */
package de.allavan.uptrade.android.galtador.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons, e.g. the lines of a report or the parts of a connection, side by side.
 */
public class MultiDrawableLineView extends LinearLayout {

    public MultiDrawableLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addDrawable(Drawable drawable) {
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(drawable);
        // Converts 2 dp to pixels for the gap to the right of each icon; at density 3 this is 6
        // px, and the last icon gets the gap too.
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        icon.setPadding(0, 0, gap, 0);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void clearDrawables() {
        removeAllViews();
    }
}
