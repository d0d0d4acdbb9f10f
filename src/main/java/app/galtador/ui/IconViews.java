/*
 * Scales a line icon to fit without distortion, pinned to the start, and lets the view's bounds
 * follow the image's aspect ratio.
 */
package app.galtador.ui;

import android.widget.ImageView;

/**
 * Sets up image views that show line icons.
 */
public final class IconViews {

    private IconViews() {
    }

    /**
     * Icons keep their proportions and sit at the start of the view.
     */
    public static void setup(ImageView view) {
        view.setScaleType(ImageView.ScaleType.FIT_START);
        view.setAdjustViewBounds(true);
    }
}
