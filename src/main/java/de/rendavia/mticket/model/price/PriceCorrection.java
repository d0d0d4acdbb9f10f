package de.rendavia.mticket.model.price;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A correction the backend made to one form field while pricing the cart, for example a value it
 * replaced. FieldHandler hands it to the field it names.
 */
public class PriceCorrection implements FieldDefinition {

    @SerializedName("product_identifier")
    private ProductIdentifier productIdentifier;
    @SerializedName("block")
    private String block;
    @SerializedName("field")
    private String field;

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

    @Override
    public String toString() {
        return "PriceCorrection{block=" + block + " field=" + field + "}";
    }
}
