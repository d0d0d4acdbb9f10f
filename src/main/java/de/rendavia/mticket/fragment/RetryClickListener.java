/*
 * Positive-button handler of the retry dialog; it keeps the handler and the failed purchase so a
 * click can pass both to PurchaseErrorHandler.retryPurchase.
 */
package de.rendavia.mticket.fragment;

import android.content.DialogInterface;

import de.rendavia.mticket.model.buy.BuyRequestData;

class RetryClickListener implements DialogInterface.OnClickListener {
    final PurchaseErrorHandler outer;
    final BuyRequestData purchase;

    RetryClickListener(PurchaseErrorHandler outerClass, BuyRequestData purchase) {
        outer = outerClass;
        this.purchase = purchase;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PurchaseErrorHandler.retryPurchase(outer, purchase);
    }
}
