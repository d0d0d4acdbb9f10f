/*
 * Gson-mapped type and path of a backend category resource, read back through getters; unlike
 * ResourceIdentifier, it exposes the raw type string.
 */
package de.rendavia.mticket.model.product.category_tree.tickeos_models;

import com.google.gson.annotations.SerializedName;

/**
 * A resource of a backend category, for example {"type": "image", "path": "categories/bus.png"}.
 */
public class TickeosResourceIdentifier {

    @SerializedName("type")
    private String type;
    @SerializedName("path")
    private String path;

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
