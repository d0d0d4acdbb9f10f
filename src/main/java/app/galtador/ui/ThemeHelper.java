/*
 * Maps a theme number to a style and sets it on the activity; theme indexes THEMES directly, so 0
 * is the only number that does not throw.
 */
package app.galtador.ui;

import android.app.Activity;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * Sets an activity's theme before its views are made.
 */
public final class ThemeHelper {

    /** The themes by number: 0 is the app theme. */
    private static final int[] THEMES = {R.style.AppTheme};

    private ThemeHelper() {
    }

    public static void apply(Activity activity, int theme) {
        activity.setTheme(THEMES[theme]);
    }
}
