/*
 * Compares two references where either may be null; two nulls count as equal.
 */
package app.galtador.ui;

/**
 * Null-safe equality.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
