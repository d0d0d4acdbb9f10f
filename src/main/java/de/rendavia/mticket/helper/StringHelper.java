/*
 * Null-safe checks on character sequences: isEmpty looks only at the length, hasText at the
 * characters.
 */
package de.rendavia.mticket.helper;

/**
 * String checks.
 */
public class StringHelper {

    /**
     * @return true for null and ""
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * @return true if the text has a character other than white space
     */
    public static boolean hasText(CharSequence text) {
        if (text == null) {
            return false;
        }
        // Stops at the first character that isn't white space. For example " \t" gives false here,
        // while isEmpty also gives false for it.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
