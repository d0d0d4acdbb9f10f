/*
 * Text-to-colour parsing with a transparent fallback, plus dp-to-pixel conversion.
 */
package de.rendavia.mticket.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Colours given as text by the server and ticket templates, and dp sizes.
 */
public class ColorUtils {

    /**
     * Parses "#RRGGBB", "#AARRGGBB" or a colour name, with or without the leading "#". A missing or
     * empty value, or one that can't be read, gives a transparent colour.
     */
    public static int parseColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return Color.TRANSPARENT;
        }
        String value = color.trim();
        try {
            // The first attempt takes the value as given, which covers "#RRGGBB", "#AARRGGBB" and
            // names such as "red".
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            try {
                // The second attempt turns "FF0000" into "#FF0000"; a name that failed the first
                // attempt fails here as well.
                return Color.parseColor("#" + value);
            } catch (IllegalArgumentException e2) {
                LogCat.w("ColorUtils", "parseColor: unknown colour " + color);
                return Color.TRANSPARENT;
            }
        }
    }

    /**
     * @return dp converted to whole pixels for the display of the given context
     */
    public static int dpToPx(float dp, Context context) {
        // The value is rounded, not truncated: 1.5 dp at density 1.5 is 2.25 px, giving 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
