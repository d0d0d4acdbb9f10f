/*
 * Runs a cart price request for one fragment: success hands the response to the fragment's finish
 * step, and reset hides the progress bar and drops the fragment's pending request.
 */
package de.rendavia.mticket.fragment.login.purchase;

import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

import app.galtador.ui.AuthenticationHandler;

class CartPriceRequestTask extends RequestTask<CartPriceResponse> {

    final CartPriceLoginFragment fragment;

    CartPriceRequestTask(CartPriceLoginFragment fragment, AuthenticationHandler authCallback, RequestCallback callback) {
        super(authCallback, callback);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(CartPriceResponse result) {
        fragment.finishWithCartPrice(fragment, result);
    }

    @Override
    protected void onReset() {
        fragment.updateProgressBar(false, "");
        // Clears the field only if it still holds this task, because startRequest may already have
        // stored a newer task there.
        if (fragment.pendingRequest == this) {
            fragment.pendingRequest = null;
        }
    }
}
