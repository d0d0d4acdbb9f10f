/*
 * Shared base for backend answers that name a form field. Gson fills the three package-private
 * fields from product_identifier, block and field, and subclasses read them directly.
 */
package de.rendavia.mticket.model.price;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * The form field a backend answer names (PriceCorrection, PriceError): product, block and field.
 */
public abstract class BaseFieldDefinition implements FieldDefinition {

    /**
     * Null when the answer names a field outside any product.
     */
    @SerializedName("product_identifier")
    ProductIdentifier productIdentifier;
    @SerializedName("block")
    String block;
    @SerializedName("field")
    String field;

    @Override
    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public String getBlock() {
        return block;
    }

    @Override
    public String getField() {
        return field;
    }
}
