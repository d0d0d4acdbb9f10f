/*
 * Holds one provider from the content configuration: key, name, type and code for lookups, an
 * enabled flag and its departure sources.
 */
package app.galtador.ui;

import java.util.List;

/**
 * A mobility provider from the content configuration ("providers"): key, name, type (1 = vehicles
 * only, not searchable), its code within that type, whether it is offered, and its departure
 * sources.
 */
public class ProviderInfo {

    private String key;

    private String name;

    private int type;

    private int code;

    /**
     * Starts true, so a provider built without this field counts as enabled.
     */
    private boolean enabled = true;

    private List<DepartureProvider> departures;

    public final String getKey() {
        return key;
    }

    public final String getName() {
        return name;
    }

    public final int getType() {
        return type;
    }

    public final int getCode() {
        return code;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final List<DepartureProvider> getDepartureProviders() {
        // A missing list is returned as an empty one through ListUtils.emptyIfNull, so callers
        // such as getDepartureUrl loop over it without a null check.
        return ListUtils.emptyIfNull(departures);
    }
}
