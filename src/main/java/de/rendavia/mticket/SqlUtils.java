/*
 * Helpers that build SQL text by appending to a builder the caller passes in. The builder keeps
 * what was appended, so repeated calls on one builder add up. Each method that returns a string
 * gives the builder's whole content, not just the part it added.
 */
package de.rendavia.mticket;

/**
 * String building for SQL clauses and texts: each method appends to the given builder and
 * returns the result as a string.
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    /**
     * builder + column + condition, e.g. ("a = ? AND ", "b", " = ?") gives "a = ? AND b = ?".
     */
    public static String buildWhere(StringBuilder builder, String column, String condition) {
        // Earlier content stays in the builder: a builder holding "x" with ("y", "z") returns
        // "xyz" and still holds "xyz" afterwards.
        return builder.append(column).append(condition).toString();
    }

    /**
     * builder + column + suffix, e.g. ("sort, ", "name", " ASC") gives "sort, name ASC".
     */
    public static String buildClause(StringBuilder builder, String column, String suffix) {
        return builder.append(column).append(suffix).toString();
    }

    /**
     * builder + first + second.
     */
    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /**
     * builder + value + suffix.
     */
    public static String concat(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * builder + text + separator.
     */
    public static String appendSeparated(StringBuilder builder, String text, String separator) {
        return builder.append(text).append(separator).toString();
    }

    /**
     * Appends count placeholders separated by ", ", e.g. 3 gives "?, ?, ?". Zero appends nothing.
     */
    public static void appendPlaceholders(StringBuilder builder, int count) {
        // Appends placeholders only, so the values must be bound separately in the same order; a
        // negative count appends nothing, like zero.
        for (int i = 0; i < count; i++) {
            // The separator goes before every placeholder except the first, so there is never a
            // trailing comma.
            if (i > 0) {
                builder.append(", ");
            }
            builder.append('?');
        }
    }
}
