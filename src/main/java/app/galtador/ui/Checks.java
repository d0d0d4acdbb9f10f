/*
 * Static helpers: requireNotNull fails at once with a message naming the parameter, and equal
 * delegates to Objects.equals, so two nulls count as equal.
 */
package app.galtador.ui;

import java.util.Objects;

/**
 * Null checks and null-safe equality.
 */
public final class Checks
{
    private Checks()
    {
    }

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void requireNotNull(Object value, String name)
    {
        if (value == null)
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equal(Object a, Object b)
    {
        return Objects.equals(a, b);
    }
}
