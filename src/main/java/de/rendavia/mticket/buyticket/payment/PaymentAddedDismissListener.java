/*
 * Dismiss listener for the dialog from showAddedDialog; it reports a tracking button event with
 * the dialog title and the added method's type.
 */
package de.rendavia.mticket.buyticket.payment;

import android.content.DialogInterface;

import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.tracking.TrackingManager;

class PaymentAddedDismissListener implements DialogInterface.OnDismissListener {

    final String title;
    final Payment method;

    PaymentAddedDismissListener(BasePaymentFragment owner, String title, Payment method) {
        this.title = title;
        this.method = method;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        TrackingManager.getTracker().trackButtonEvent(this.title, this.method.getType());
    }

}
