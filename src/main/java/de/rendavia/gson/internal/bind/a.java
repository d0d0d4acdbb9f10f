package de.rendavia.gson.internal.bind;

/**
 * Outlined string building for keys named after a class.
 */
public final class a {

    private a() {
    }

    /**
     * builder + the class's name + suffix, e.g. (Foo.class, new StringBuilder(), ".KEY") gives
     * "pkg.Foo.KEY".
     */
    public static String a(Class<?> type, StringBuilder builder, String suffix) {
        return builder.append(type.getName()).append(suffix).toString();
    }
}
