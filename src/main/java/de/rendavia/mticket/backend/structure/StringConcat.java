/*
 * A static helper that chains three appends onto a caller's builder, for toString texts that close
 * a quoted value.
 */
package de.rendavia.mticket.backend.structure;

/**
 * Outlined string building for toString texts that quote a value.
 */
public final class StringConcat {

    /**
     * The class has only static members, so it is never instantiated.
     */
    private StringConcat() {
    }

    /**
     * Appends value, then quote, then next, and returns the builder for further appends. E.g.
     * ("name='", "x", '\'', ", ") gives "name='x', ".
     */
    public static StringBuilder concat(StringBuilder builder, String value, char quote, String next) {
        // Appends in this fixed order and returns the same builder, so calls can chain.
        return builder.append(value).append(quote).append(next);
    }
}
