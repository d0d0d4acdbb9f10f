package de.rendavia.mticket.fragment;

import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Told by the {@link PurchaseErrorHandler} how the handling of a failed purchase goes on.
 */
public interface PurchaseCallbacks {

    /**
     * Called first for every error the handler is given.
     */
    void onStartingErrorHandling();

    /**
     * Called for an error that offers no retry.
     */
    void onUnhandledError(HttpResponseStatus status);

    /**
     * Called when the user chose to retry, before the retry is sent.
     */
    void onPrePurchaseRetry();

    /**
     * Sends the purchase again with the cart it was made with.
     */
    void onExecutePurchaseRetry(CartContextProvider cartContext, BuyRequestData buyData);

    /**
     * Called when the user cancelled the retry.
     */
    void onPurchaseCanceled();
}
