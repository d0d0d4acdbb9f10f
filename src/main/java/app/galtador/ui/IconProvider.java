/*
 * Holds no state and cannot be created; it only groups the callback that turns a template and two
 * colours into a drawable.
 */
package app.galtador.ui;

import android.graphics.drawable.Drawable;

/**
 * Where line and stop icons come from.
 */
public final class IconProvider {

    private IconProvider() {
    }

    /**
     * Makes an icon from a template in the given colours.
     */
    public interface DrawableSource {
        Drawable getDrawable(String templateUrl, int fgcolor, int bgcolor) throws ModelException;
    }
}
