/*
 * Converts server HTML into styled, editable text, and provides one shared size span for small
 * detail lines.
 */
package de.rendavia.mticket.helper;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

/**
 * Texts with markup from the server.
 */
public class HtmlHelper {

    /**
     * Makes text smaller, for the detail lines under a label.
     */
    public static final RelativeSizeSpan SMALL_SIZE_SPAN = new RelativeSizeSpan(0.8f);

    /**
     * Turns HTML into styled text; links stay as link spans. Trailing line breaks of the last
     * block are dropped.
     */
    public static SpannableStringBuilder fromHtml(Context context, String html) {
        // Legacy mode ends a block with line breaks, so "<p>Hi</p>" yields "Hi" followed by
        // newlines, and the loop strips them to give "Hi".
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        // The length check stops the loop on a text made only of newlines, leaving it empty.
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
        return text;
    }
}
