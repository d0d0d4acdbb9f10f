/*
 * Holds the id and type of a backend category as Gson reads them from the identifier object,
 * exposed only through getters.
 */
package de.rendavia.mticket.model.product.category_tree.tickeos_models;

import com.google.gson.annotations.SerializedName;

/**
 * The identifier of a backend category: {"id": "topseller", "type": "tickeos"}.
 */
public class TickeosCategoryInfo {

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
