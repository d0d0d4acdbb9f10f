/*
 * Describes one ticket offer for a connection. The non-transient fields come from the content data
 * and name the product by preset, shop product id, or tariff key with zone and level. The
 * transient fields are filled on the device: lookup state, whether it can be sold, and the
 * connection's ends and departure time.
 */
package app.galtador.ui;

import java.util.Map;

/**
 * A ticket offered for a connection, named the way the ticket library finds it: a preset product,
 * a shop product id, or a tariff key with zone and level. Whether it can be bought, and the
 * connection's origin, destination and time, are filled in on the device before it is shown.
 */
public final class ProductRecord {

    private Preset preset;
    private String shopProductId;
    private String tariffKey;
    private String overrideTariffKey;
    private String tariffZone;
    private String tariffLevel;
    private String validity;
    private String alternativeValidity;
    /**
     * Read through usesAlternativeValidity; both validity strings are returned whatever this flag
     * says.
     */
    private boolean useAlternativeValidity;
    /**
     * Null unless the data sets it, and getOptions returns it as it is.
     */
    private Map<String, String> options;

    /**
     * Transient fields are left out of serialization and keep their defaults (false, null, 0)
     * until a setter fills them.
     */
    private transient boolean resolved;
    /**
     * Separate from resolved: a record can be looked up and still not be sellable.
     */
    private transient boolean purchasable;
    private transient RouteOption origin;
    private transient RouteOption destination;
    private transient long departureTime;

    public Preset getPreset() {
        return preset;
    }

    public String getShopProductId() {
        return shopProductId;
    }

    public String getTariffKey() {
        return tariffKey;
    }

    public String getOverrideTariffKey() {
        return overrideTariffKey;
    }

    public String getTariffZone() {
        return tariffZone;
    }

    public String getTariffLevel() {
        return tariffLevel;
    }

    public String getValidity() {
        return validity;
    }

    public String getAlternativeValidity() {
        return alternativeValidity;
    }

    public boolean usesAlternativeValidity() {
        return useAlternativeValidity;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    /**
     * Whether the ticket library can sell the product.
     */
    public boolean isPurchasable() {
        return purchasable;
    }

    public void setPurchasable(boolean purchasable) {
        this.purchasable = purchasable;
    }

    public RouteOption getOrigin() {
        return origin;
    }

    public void setOrigin(RouteOption origin) {
        this.origin = origin;
    }

    public RouteOption getDestination() {
        return destination;
    }

    public void setDestination(RouteOption destination) {
        this.destination = destination;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    /**
     * Marks the record resolved: its product has been looked up.
     */
    public void markResolved() {
        // Unlike setResolved, this can only set the flag, never clear it.
        this.resolved = true;
    }

    /**
     * A product the ticket library knows by its keys.
     */
    public static final class Preset {
        /**
         * Each key is null unless the data sets it.
         */
        private String productKey;
        private String variantKey;
        private String contextKey;

        public String getProductKey() {
            return productKey;
        }

        public String getVariantKey() {
            return variantKey;
        }

        public String getContextKey() {
            return contextKey;
        }
    }
}
