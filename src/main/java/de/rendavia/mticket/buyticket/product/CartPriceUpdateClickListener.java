/*
 * Dialog button handler that accepts a cart price update. It marks the fragment's current cart
 * entry as checked, then builds a fresh cart item, marks it preselected and checked, and adds it
 * at the stored index.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

import de.rendavia.mticket.model.cartprice.CartProduct;

class CartPriceUpdateClickListener implements DialogInterface.OnClickListener {
    final ProductFragment fragment;
    final int index;

    CartPriceUpdateClickListener(ProductFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The entry is looked up by the fragment's guid; if the response has none, the click does
        // nothing.
        CartProduct cartProduct = fragment.cartPriceResponse.getCartPrices().get(fragment.guid);
        if (cartProduct != null) {
            cartProduct.setChecked(true); //selected because the user has confirmed the update
            CartProduct checkoutPrice = ProductFragment.buildCartPriceItem(fragment, false, false);
            // If buildCartPriceItem returns null, no item is added and the existing entry stays
            // checked.
            if (checkoutPrice != null) {
                checkoutPrice.setPreselected(true);
                checkoutPrice.setChecked(true);
                ProductFragment.addCartItem(fragment, checkoutPrice, index);
            }
        }
    }
}
