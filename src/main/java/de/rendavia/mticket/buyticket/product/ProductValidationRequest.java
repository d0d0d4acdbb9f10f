/*
 * Request task for one cart item's price, tied to the ProductFragment's cartPriceRequest field.
 * onSuccess hands the response to the fragment and then to validateAndSubmit with the position and
 * item stored at construction. onResponse marks the cart with cartDirty = 2, and onReset restores
 * the loading state only for the current request.
 */
package de.rendavia.mticket.buyticket.product;

import app.galtador.ui.ResponseWrapper;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

/**
 * Price request for one cart item; on success the fragment first takes the whole response, then
 * updates the item at position with it.
 */
class ProductValidationRequest extends RequestTask {
    final ProductFragment controller;
    final int position;
    final CartPriceItem cartItem;

    ProductValidationRequest(ProductFragment fragment, RequestCallback callback, int position, CartPriceItem cartItem) {
        super(callback);
        this.controller = fragment;
        this.position = position;
        this.cartItem = cartItem;
    }

    @Override
    protected void onSuccess(Object o) {
        // The result is cast without a check, so any other type throws ClassCastException here.
        CartPriceResponse response = (CartPriceResponse) o;
        ProductFragment.handleCartPriceResponse(this.controller, response);
        // position and cartItem are the values fixed at construction, not read from the fragment,
        // so they belong to the item this request was made for.
        this.controller.validateAndSubmit(this.position, this.cartItem, response);
    }

    @Override
    protected void onResponse(ResponseWrapper response) {
        // This runs from onResponse, not onSuccess, so the value is set without regard to whether
        // the response could be cast.
        this.controller.cartDirty = 2;
    }

    @Override
    protected void onReset() {
        // Only the request still registered as the fragment's current one clears the loading
        // state, so a superseded request resetting late cannot re-enable the buy button while a
        // newer one runs.
        if (this.controller.cartPriceRequest == this) {
            ProductFragment.clearCartPriceRequest(this.controller, null);
            this.controller.setLoading(false);
            this.controller.updateProgressBar(false, null);
            ProductFragment.setBuyButtonEnabled(this.controller, true);
        }
    }
}
