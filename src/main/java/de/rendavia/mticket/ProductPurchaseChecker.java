/*
 * Turns a TickeosLibraryProduct into its identifier text for IdentifierPurchaseChecker; all checks
 * happen in the superclass.
 */
package de.rendavia.mticket;

import android.content.Context;

/**
 * Tells whether a {@link TickeosLibraryProduct} can be bought now (see
 * {@link IdentifierPurchaseChecker}).
 */
public class ProductPurchaseChecker extends IdentifierPurchaseChecker {

    public ProductPurchaseChecker(Context context, TickeosLibraryProduct product) {
        super(context, product.getProductIdentifier());
    }
}
