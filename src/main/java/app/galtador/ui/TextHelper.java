/*
 * Null-tolerant text checks: isNotEmpty counts any character, so a single space passes, while
 * hasText delegates to StringHelper and rejects text that is only white space.
 */
package app.galtador.ui;

import de.rendavia.mticket.helper.StringHelper;

/**
 * Tests on texts that may be null.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /**
     * @return true if the text has at least one character
     */
    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /**
     * @return true if the text has at least one character that is not white space
     */
    public static boolean hasText(CharSequence text) {
        return StringHelper.hasText(text);
    }
}
