/*
 * Resolves the product once, in the constructor, and checks it later in isPurchasable. The
 * database lookup therefore runs on the thread that creates the checker.
 */
package de.rendavia.mticket;

import android.content.Context;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.model.product.Product;

/**
 * Tells whether the product with the given identifier (its JSON text) can be bought now: it is in
 * the local product list, saleable, and now lies in its sale window.
 */
public class IdentifierPurchaseChecker {

    private final SimpleProductResolver resolver;

    public IdentifierPurchaseChecker(Context context, String identifier) {
        this.resolver = new SimpleProductResolver(context, identifier);
    }

    public boolean isPurchasable() {
        Product product = resolver.getProduct();
        // Short-circuits: the sale window is checked only for a product that exists and is
        // saleable.
        return product != null && !product.isUnsaleable() && product.isValidAt(Clock.now());
    }
}
