/*
 * Holds a station's opening-hour lines read from JSON; a missing lines array is treated as having
 * no lines.
 */
package app.galtador.ui;

import java.util.List;

/**
 * The opening hours of a station, one line a period (e.g. "Mon-Fri 06:00-22:00"). JSON:
 * {"lines": ["...", ...]}.
 */
public class OpeningHours {

    /** A station without opening hours has these. */
    public static final OpeningHours EMPTY = new OpeningHours();

    private List<String> lines;

    public final boolean isEmpty() {
        return ListUtils.emptyIfNull(this.lines).isEmpty();
    }

    /**
     * The periods, one a line; "" when there are none.
     */
    public final String getText() {
        // The lines ["a", "b"] give "a\nb"; a single line comes back unchanged.
        return String.join("\n", ListUtils.emptyIfNull(this.lines));
    }
}
