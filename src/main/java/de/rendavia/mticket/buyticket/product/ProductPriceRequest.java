/*
 * Cart price request bound to one ProductFragment. A successful body is cast to CartPriceResponse
 * and passed to the fragment's handler. Any response sets the fragment's cartDirty to 2.
 */
package de.rendavia.mticket.buyticket.product;

import app.galtador.ui.ResponseWrapper;

import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class ProductPriceRequest extends RequestTask {
    final ProductFragment fragment;


    ProductPriceRequest(ProductFragment fragment, RequestCallback requestCallback) {
        super(requestCallback);

        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(Object body) {
        CartPriceResponse cartPriceBody = (CartPriceResponse) body;
        ProductFragment.handleCartPriceResponse(fragment, cartPriceBody);
    }

    @Override
    protected void onResponse(ResponseWrapper response) {
        fragment.cartDirty = 2;
    }

    @Override
    protected void onReset() {
        // Only the request the fragment currently tracks may clear its loading state. A reset from
        // an older, replaced request leaves the newer one's progress bar alone.
        if (fragment.cartPriceRequest == this) {
            fragment.cartPriceRequest = null;
            fragment.updateProgressBar(false, null);
            fragment.setLoading(false);
        }
    }
}
