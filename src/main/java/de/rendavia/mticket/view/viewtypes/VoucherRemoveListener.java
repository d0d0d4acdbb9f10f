/*
 * Handles a confirmed voucher removal in the cart. The listener takes the identifier of the field
 * handler's first invalid field and removes every cart item with that id, ignoring case, from the
 * request body it was given. It then lets the handler complete filling.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

import java.util.Iterator;

import de.rendavia.mticket.model.cartprice.CartItem;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartPriceItem;

class VoucherRemoveListener implements DialogInterface.OnClickListener {
    final VoucherRemoveViewType owner;
    final CartPriceItem requestBody;

    VoucherRemoveListener(VoucherRemoveViewType owner, CartPriceItem requestBody) {
        this.owner = owner;
        this.requestBody = requestBody;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final CartPrice cartPrice = requestBody.getCartPrice();
        final String productId = owner.getFieldHandler().findFirstInvalidField().getIdentifier();
        // The iterator's remove lets items be dropped during the loop without a
        // ConcurrentModificationException. All matching items are removed, not only the first.
        final Iterator<CartItem> iterator = cartPrice.getItems().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getItemId().equalsIgnoreCase(productId)) {
                iterator.remove();
            }
        }
        // The which argument is not checked. This listener only runs as the positive button, so
        // each call edits the shared request body and then completes filling.
        owner.getFieldHandler().completeFilling();
    }
}
