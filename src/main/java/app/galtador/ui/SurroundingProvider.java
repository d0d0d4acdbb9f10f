/*
 * Plain data holder: nothing here assigns key or name, so the getters return whatever was set from
 * outside, or null.
 */
package app.galtador.ui;

/**
 * A kind of thing shown around the user (bikes, taxis, ...) from the content configuration
 * ("surroundingProviders"); the user can switch each off.
 */
public class SurroundingProvider {

    private String key;

    private String name;

    public final String getKey() {
        return key;
    }

    public final String getName() {
        return name;
    }
}
