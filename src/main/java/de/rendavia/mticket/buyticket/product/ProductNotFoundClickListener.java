/*
 * Dialog button listener that pops the given product fragment off the back stack; onProductLoaded
 * uses it when no product was found.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

class ProductNotFoundClickListener implements DialogInterface.OnClickListener {
    final ProductFragment fragment;

    ProductNotFoundClickListener(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getEosFragmentManager().popBackStack();
    }
}
