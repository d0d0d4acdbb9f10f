/*
 * Gson target for one backend category entry, mapping the JSON keys to identifier, name,
 * description and resource. It holds no children itself, so building the app tree means combining
 * these fields with the separately read items. The getters only expose the parsed values.
 */
package de.rendavia.mticket.model.product.category_tree.tickeos_models;

import com.google.gson.annotations.SerializedName;

/**
 * A category entry of the backend category tree. Its children stay in the raw "items" array,
 * which CategoryTreeDeserializer reads.
 */
public class TickeosCategory extends TickeosModel {

    @SerializedName("category_identifier")
    private TickeosCategoryInfo categoryIdentifier;
    @SerializedName("name")
    private String categoryName;
    @SerializedName("description")
    private String categoryDescription;
    @SerializedName("resource_identifier")
    private TickeosResourceIdentifier resourceIdentifier;

    public TickeosCategoryInfo getCategoryIdentifier() {
        return categoryIdentifier;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public TickeosResourceIdentifier getResourceIdentifier() {
        return resourceIdentifier;
    }
}
