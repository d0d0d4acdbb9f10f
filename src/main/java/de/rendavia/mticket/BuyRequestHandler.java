/*
 * Adapts the generic RequestTask to a purchase. A successful BuyResponse goes to
 * BaseCartFragment.handleProductBuyInfo together with the body that was sent. Any other response
 * status goes to the fragment's PurchaseErrorHandler. A cancel restarts at login confirmation with
 * the same context and body, and a reset clears the progress UI and runs the fragment's
 * onPostRequest hook.
 */
package de.rendavia.mticket;

import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.login.purchase.BuyConfirmLoginFragment;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.helper.ProgressHelper;

import app.galtador.ui.ResponseWrapper;
import app.galtador.ui.AuthenticationHandler;

class BuyRequestHandler extends RequestTask<BuyResponse> {
    final BaseCartFragment cartFragment;
    final BuyRequestData buyRequestBody;
    final CartContextProvider cartContext;

    BuyRequestHandler(BaseCartFragment cartFragment, AuthenticationHandler authCallback, RequestCallback callback, BuyRequestData buyRequestData, CartContextProvider cartContext) {
        super(authCallback, callback);
        this.cartFragment = cartFragment;
        this.buyRequestBody = buyRequestData;
        this.cartContext = cartContext;
    }

    @Override
    protected void onSuccess(BuyResponse response) {
        cartFragment.handleProductBuyInfo(buyRequestBody, response);
    }

    @Override
    protected void onCancel() {
        final BuyConfirmLoginFragment fragment = new BuyConfirmLoginFragment(cartContext, buyRequestBody);
        cartFragment.startFragment(fragment, null);
    }

    @Override
    protected void onReset() {
        ProgressHelper.hide(cartFragment.getActivity());
        cartFragment.updateProgressBar(false, "");
        cartFragment.onPostRequest();
    }

    @Override
    protected void onResponse(ResponseWrapper response) {
        HttpResponseStatus statusCode = response.getResponse().getStatus();
        // Depends on mErrorHandler already existing; fireOrRefireBuyRequest creates it before it
        // executes this task.
        cartFragment.mErrorHandler.handleError(statusCode, buyRequestBody);
    }
}
