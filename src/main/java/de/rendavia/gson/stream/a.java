package de.rendavia.gson.stream;

/**
 * Outlined string building.
 */
public final class a {

    private a() {
    }

    /**
     * A builder holding first + second, for further appends.
     */
    public static StringBuilder a(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
