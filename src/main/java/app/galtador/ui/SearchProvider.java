/*
 * Wraps a chosen ProviderInfo and passes through its key and departure providers, so callers reach
 * both without holding the ProviderInfo themselves; every getter reads the wrapped object on each
 * call.
 */
package app.galtador.ui;

import java.util.List;

/**
 * A provider the user chose for searches, with the departure sources to ask.
 */
public class SearchProvider {

    private final ProviderInfo provider;

    public SearchProvider(ProviderInfo provider) {
        this.provider = provider;
    }

    public final String getKey() {
        return provider.getKey();
    }

    public final ProviderInfo getProvider() {
        return provider;
    }

    public final List<DepartureProvider> getDepartureProviders() {
        return provider.getDepartureProviders();
    }
}
