/*
 * Read-only carrier for a product's tap action, filled from JSON through the SerializedName keys.
 * With no constructor or setters, its values come only from that parsing.
 */
package de.rendavia.mticket.model.product.category_tree.app_models;

import com.google.gson.annotations.SerializedName;

/**
 * What a tap on a product opens: PRODUCT_TICKEOS, PRODUCT_STORAGE, PRODUCT_EXTERNAL or
 * PRODUCT_EXTERNAL_HAFAS (see ProductClickHandler). External actions carry params.
 */
public class NextAction {

    @SerializedName("action")
    private String action;
    /**
     * Stays null when nothing fills it, so guard it before calling its getters; the getters below
     * return null for absent members in the same way.
     */
    @SerializedName("params")
    private Params params;

    public String getAction() {
        return action;
    }

    public Params getParams() {
        return params;
    }

    /**
     * Parameters of an external product: its entry type, the filter string handed to the
     * integrating app, and a label.
     */
    public static class Params {

        @SerializedName("entry_type")
        private String entryType;
        @SerializedName("filter_string")
        private String filterString;
        @SerializedName("label")
        private String label;

        public String getEntryType() {
            return entryType;
        }

        public String getFilterString() {
            return filterString;
        }

        public String getLabel() {
            return label;
        }
    }
}
