/*
 * Empties the shared cart context when the clear-cart dialog's positive button is pressed, then
 * asks the owning SummaryFragment for a fresh price. Each requested product first takes its
 * quantity and price from the matching response product, so the removal tracking event reports the
 * last priced values. Then both cart ids are nulled and products and items are emptied before
 * requestCartPrice runs.
 */
package de.rendavia.mticket.buyticket.summary;

import android.content.DialogInterface;

import de.rendavia.mticket.model.cartprice.CartItem;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.tracking.TrackingProduct;

import app.galtador.ui.R;

import java.util.Iterator;

/**
 * Clears the cart after the user confirmed the clear dialog.
 */
class CartClearListener implements DialogInterface.OnClickListener {
    final SummaryFragment fragment;

    CartClearListener(SummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CartPriceItem requestData = fragment.getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse responseData = fragment.getCartContextProvider().getCartContext().getCartPriceResponse();

        // transfer old price data to request body
        for (CartProduct p1 : requestData.getCartPrice().getProducts()) {
            // Products missing from the response keep the quantity and price already in the
            // request.
            CartProduct p2 = responseData.getCartPrice().findProduct(p1.getId());

            if (p2 != null) {
                p1.setQuantity(p2.getQuantity());
                p1.setPriceValue(p2.getPriceValue());
            }

            // getContext is null once the fragment is detached; tracking is skipped then, but the
            // clearing below still runs.
            if (fragment.getContext() != null) {
                TrackingManager.getTracker()
                        .trackCartEvent(fragment.getString(R.string.tickeos_tracking_remove_product_from_cart), TrackingProduct.getTrackingProduct(p1, fragment.getContext()));
            }
        }

        // Both ids are nulled because requestCartPrice copies the response cart id into the
        // request body; a leftover id would carry the old cart into the new request.
        requestData.setCartId(null);
        responseData.setCartId((String) null);
        requestData.getCartPrice().getProducts().clear();

        Iterator<CartItem> iter1 = requestData.getCartPrice().getItems().iterator();
        while (iter1.hasNext()) {
            iter1.next();
            iter1.remove();
        }

        Iterator<CartItem> iter2 = responseData.getCartPrice().getItems().iterator();
        while (iter2.hasNext()) {
            iter2.next();
            iter2.remove();
        }

        // update cart
        fragment.requestCartPrice();
    }
}
