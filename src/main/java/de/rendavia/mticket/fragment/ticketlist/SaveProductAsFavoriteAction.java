/*
 * Menu entry that opens the product screen preloaded with a cart product and marked to close when
 * done. bindTicketRow uses it for the save-as-favorite entry of non-external products.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.DialogInterface;
import android.os.Bundle;

import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.model.cartprice.CartProduct;

class SaveProductAsFavoriteAction extends ChoiceItem {
    final CartProduct product;
    final TicketActionListener navigator;

    SaveProductAsFavoriteAction(CharSequence title, CartProduct product, TicketActionListener navigator) {
        super(title);
        this.product = product;
        this.navigator = navigator;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        ProductFragment productFragment = new ProductFragment();
        Bundle bundle;

        // Existing arguments are reused when present so their other entries are kept; a new bundle
        // is created only when none were set.
        bundle = productFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putParcelable(ProductFragment.CART_PRODUCT_KEY, product);
        productFragment.setArguments(bundle);
        productFragment.markCloseOnDone();
        navigator.openProductFragment(productFragment);
    }
}
