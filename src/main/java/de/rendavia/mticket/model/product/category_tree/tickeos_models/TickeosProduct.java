/*
 * Gson-mapped product entry of the backend tree. It holds only the ProductIdentifier, and no field
 * stores the type member.
 */
package de.rendavia.mticket.model.product.category_tree.tickeos_models;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A product entry of the backend category tree: {"type": "product", "product_identifier": {...}}.
 */
public class TickeosProduct extends TickeosModel {

    @SerializedName("product_identifier")
    private ProductIdentifier productIdentifier;

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }
}
