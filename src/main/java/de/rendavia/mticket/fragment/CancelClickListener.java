/*
 * Negative-button handler of the purchase retry dialog; it tells the handler's listener that the
 * purchase was canceled.
 */
package de.rendavia.mticket.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PurchaseErrorHandler outer;

    CancelClickListener(PurchaseErrorHandler outerClass) {
        outer = outerClass;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.listener.onPurchaseCanceled();
    }
}
