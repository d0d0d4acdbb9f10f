/*
 * Models one redemption choice of a voucher, with its own id and the identifier of the product it
 * leads to.
 */
package de.rendavia.mticket.model.cartprice;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * One product a voucher can be redeemed for.
 */
public class CartPriceOption {

    @SerializedName("id")
    private String id;
    @SerializedName("product_identifier")
    private ProductIdentifier productIdentifier;

    public String getId() {
        return id;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }
}
