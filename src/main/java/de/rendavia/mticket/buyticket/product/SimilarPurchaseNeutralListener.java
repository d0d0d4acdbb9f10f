/*
 * Dialog click listener holding a ProductFragment and a buy type. On click it dismisses the dialog
 * first, then builds a cart price item with both flags false and passes it with buyType to
 * addCartItem.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

/**
 * Neutral button of the similar-purchase dialog: the user buys the product anyway, so the cart
 * item is built from the fields and the purchase goes on with the given buy type.
 */
class SimilarPurchaseNeutralListener implements DialogInterface.OnClickListener {
    final ProductFragment fragment;
    final int buyType;

    SimilarPurchaseNeutralListener(ProductFragment fragment, int buyType) {
        this.fragment = fragment;
        this.buyType = buyType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ProductFragment.addCartItem(fragment, ProductFragment.buildCartPriceItem(fragment, false, false), buyType);
    }
}
