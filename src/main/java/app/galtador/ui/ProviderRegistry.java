/*
 * Keeps the provider lists from the content configuration in one shared instance. setProviders
 * swaps in new unmodifiable copies, and the lookups search the current provider list by key, by
 * type and code, or by a list of keys.
 */
package app.galtador.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The providers the content configuration names; {@link DataStore#load} fills it. Empty until the
 * configuration was loaded.
 */
public final class ProviderRegistry {

    private static final ProviderRegistry instance = new ProviderRegistry();

    /**
     * Volatile and replaced whole rather than changed, so a reader on another thread sees either
     * the old list or the new one.
     */
    private volatile List<ProviderInfo> providers = Collections.emptyList();
    private volatile List<SurroundingProvider> surroundingProviders = Collections.emptyList();

    private ProviderRegistry() {
    }

    public static ProviderRegistry getInstance() {
        return instance;
    }

    final void setProviders(List<ProviderInfo> providers, List<SurroundingProvider> surroundingProviders) {
        // Copied and wrapped, so later changes to the caller's lists do not reach the registry and
        // readers cannot modify it; a null argument becomes an empty list.
        this.providers = Collections.unmodifiableList(new ArrayList<>(ListUtils.emptyIfNull(providers)));
        this.surroundingProviders = Collections.unmodifiableList(new ArrayList<>(ListUtils.emptyIfNull(surroundingProviders)));
    }

    public List<ProviderInfo> getProviders() {
        return providers;
    }

    public List<SurroundingProvider> getSurroundingProviders() {
        return surroundingProviders;
    }

    /**
     * @return the provider with the key, or null
     */
    public ProviderInfo getProvider(String key) {
        for (ProviderInfo provider : providers) {
            // A null key never matches, and providers without a key are skipped.
            if (provider.getKey() != null && provider.getKey().equals(key)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * @return the provider of the type with the code, or null
     */
    public ProviderInfo findProvider(int type, int code) {
        for (ProviderInfo provider : providers) {
            if (provider.getType() == type && provider.getCode() == code) {
                return provider;
            }
        }
        return null;
    }

    /**
     * The enabled providers among the keys, in the order of the keys; unknown keys are skipped.
     */
    public SearchProvider[] getSearchProviders(List<String> keys) {
        List<SearchProvider> result = new ArrayList<>();
        // keys must not be null. With keys [a, x, b], where x is unknown and b is disabled, the
        // result is [a]; a key listed twice gives two entries.
        for (String key : keys) {
            ProviderInfo provider = getProvider(key);
            if (provider != null && provider.isEnabled()) {
                result.add(new SearchProvider(provider));
            }
        }
        return result.toArray(new SearchProvider[0]);
    }
}
