/*
 * Request task for the remaining contingent of the ProductFragment's cart product at
 * fragment.guid. On success it copies the remaining count into the fragment's cart price response
 * and request body, raises priceRefreshPending and calls addCartItem again with the stored index.
 * On reset it hides the price and disables the buy button.
 */
package de.rendavia.mticket.buyticket.product;

import de.rendavia.mticket.model.contingent.Contingent;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

/**
 * Fetches the remaining contingent for the fragment's cart product.
 */
class ContingentCheckRequest extends RequestTask {
    final ProductFragment fragment;
    final int index;

    ContingentCheckRequest(ProductFragment fragment, RequestCallback requestCallback, int index) {
        super(requestCallback);

        this.fragment = fragment;
        this.index = index;
    }

    @Override
    protected void onSuccess(Object body) {
        // The body is cast without a check, so any other type throws ClassCastException here.
        Contingent contingentResponse = (Contingent) body;

        // Writes the remaining count into both the response and request entries for guid, then
        // retries the price update at index.
        fragment.cartPriceResponse.getCartPrices().get(fragment.guid).setContingent(contingentResponse.getInfo().getRemainingCount());
        fragment.cartPriceRequestBody.getCartPrices().get(fragment.guid).setContingent(contingentResponse.getInfo().getRemainingCount());

        // The flag is raised before addCartItem runs, so it is already set when the retried price
        // update starts.
        fragment.priceRefreshPending = true;

        // Try again to update cart price with the new remaining contingent.
        ProductFragment.addCartItem(fragment, fragment.cartProduct, this.index);
    }

    @Override
    protected void onReset() {
        // On reset, marks the price as loading and the contingent as failed.
        ProductFragment.setPriceVisible(fragment, false);
        // Price and buy button are switched off together, and this class never turns either back
        // on.
        ProductFragment.setBuyButtonEnabled(fragment, false);
    }
}
