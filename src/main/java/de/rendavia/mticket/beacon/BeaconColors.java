/*
 * Maps a beacon's minor value to a marker colour string from a static table, and turns that string
 * into a colour value through ColorUtils.
 */
package de.rendavia.mticket.beacon;

import android.util.SparseArray;

import de.rendavia.mticket.common.ColorUtils;

/**
 * Colors for each of decorative beacon marker.
 */
public class BeaconColors {
    private final static SparseArray<String> COLORS;

    static {
        COLORS = new SparseArray<>(5);
        COLORS.put(1, "#FF0000");
        COLORS.put(2, "#00FF00");
        COLORS.put(3, "#0000FF");
        COLORS.put(4, "#FFFF00");
        COLORS.put(5, "");
    }

    /**
     * Only minors 1 to 5 have entries; for any other minor SparseArray.get returns null.
     */
    public static String getColor(int minor) {
        return COLORS.get(minor);
    }

    public static int getColorValue(int minor) {
        return ColorUtils.parseColor(getColor(minor));
    }

}
