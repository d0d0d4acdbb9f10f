/*
 * Request task tied to ProductVoucherFragment's cartPriceRequest field. Success passes the result
 * to the fragment's static handler. Reset clears the field, stops the progress bar with empty text
 * and hides the ProgressHelper, but only while this task is still the registered request.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

/**
 * Hands a cart price result back to its fragment and clears the fragment's progress state when the
 * request resets.
 */
class VoucherCartPriceRequest extends RequestTask {
    final ProductVoucherFragment fragment;

    VoucherCartPriceRequest(ProductVoucherFragment productVoucherFragment, RequestCallback requestCallback) {
        super(requestCallback);
        this.fragment = productVoucherFragment;
    }

    @Override
    protected void onSuccess(Object result) {
        // The result is cast without a check, so a result that is not a CartPriceResponse throws
        // ClassCastException here.
        ProductVoucherFragment.handleCartPriceResponse(this.fragment, (CartPriceResponse) result);
    }

    @Override
    protected void onReset() {
        // only the request that is still current may reset the fragment's state
        if (this.fragment.cartPriceRequest == this) {
            // Clearing the field lets the next request register; a superseded task finds another
            // object here and leaves the fragment as it is.
            this.fragment.cartPriceRequest = null;
            this.fragment.updateProgressBar(false, "");
            ProgressHelper.hide(this.fragment.getActivity());
        }
    }
}
