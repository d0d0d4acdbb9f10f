/*
 * Task for the set-default request. The owning fragment's showDefaultMessage receives its
 * PaymentStatus result, and owner.super ties the task to that fragment's request tracking.
 */
package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.model.payment.PaymentStatus;
import de.rendavia.mticket.request.RequestCallback;

class PaymentDefaultCallback extends BasePaymentFragment.CancellableRequest<PaymentStatus> {
    final BasePaymentFragment owner;

    PaymentDefaultCallback(BasePaymentFragment owner,
                                  RequestCallback callback) {
        owner.super(callback);

        this.owner = owner;
    }

    @Override
    protected void onSuccess(PaymentStatus result) {
        this.owner.showDefaultMessage(result);
    }
}
