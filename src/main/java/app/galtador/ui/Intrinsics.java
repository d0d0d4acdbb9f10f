package app.galtador.ui;

/**
 * Null checks under the short names the callers use: b checks a computed value, d a parameter.
 */
public final class Intrinsics
{
    private Intrinsics()
    {
    }

    /**
     * Throws IllegalStateException when the value of expression is null.
     */
    public static void b(Object value, String expression)
    {
        if (value == null)
            throw new IllegalStateException(expression + " must not be null");
    }

    /**
     * Throws NullPointerException when the parameter is null; same as Checks.requireNotNull.
     */
    public static void d(Object value, String name)
    {
        Checks.requireNotNull(value, name);
    }
}
