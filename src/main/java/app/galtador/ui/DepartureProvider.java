/*
 * Holds the key and request address of one departure source; only getters are offered.
 */
package app.galtador.ui;

/**
 * A source of departures of a provider, as the content configuration names it: its key and the
 * address its departures are requested from.
 */
public class DepartureProvider {

    private String key;

    private String url;

    public final String getKey() {
        return key;
    }

    public final String getUrl() {
        return url;
    }
}
