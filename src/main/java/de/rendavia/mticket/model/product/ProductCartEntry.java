package de.rendavia.mticket.model.product;

import de.rendavia.mticket.model.cartprice.CartPrice2;

/**
 * Pairs a string identifier with a cart product. Both are plain mutable fields and may be null.
 */
public class ProductCartEntry {

    private String identifier;
    private CartPrice2 cartProduct;

    public String getIdentifier() { return identifier; }

    public void setIdentifier(String identifier) { this.identifier = identifier; }

    public CartPrice2 getCartProduct() {
        return cartProduct;
    }

    public void setCartProduct(CartPrice2 cartProduct) {
        this.cartProduct = cartProduct;
    }
}
