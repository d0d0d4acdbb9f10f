/*
 * Offers a setBounds that tolerates null and returns its argument, so the call can sit inside an
 * expression.
 */
package app.galtador.ui;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Sets the bounds and returns the same drawable; null is passed through.
     */
    public static Drawable setBounds(Drawable drawable, int left, int top, int right, int bottom) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
        return drawable;
    }
}
