/*
 * Delayed task posted by retryPurchase; when run, it gives the handler's cart provider and the
 * stored purchase to the listener's retry callback.
 */
package de.rendavia.mticket.fragment;

import de.rendavia.mticket.model.buy.BuyRequestData;

class RetryRunnable implements Runnable {
    final PurchaseErrorHandler outer;
    final BuyRequestData purchase;


    RetryRunnable(PurchaseErrorHandler outerClass, BuyRequestData purchase) {
        outer = outerClass;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        outer.listener.onExecutePurchaseRetry(outer.cartHolder, purchase);
    }
}
