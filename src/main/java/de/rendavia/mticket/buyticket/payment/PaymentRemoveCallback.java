/*
 * Task for the remove request. Its PaymentDetail result goes to the owning fragment's
 * showRemovedMessage, which shows a confirmation only when a method is returned.
 */
package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.model.payment.PaymentDetail;
import de.rendavia.mticket.request.RequestCallback;

class PaymentRemoveCallback extends BasePaymentFragment.CancellableRequest<PaymentDetail> {
    final BasePaymentFragment owner;

    PaymentRemoveCallback(BasePaymentFragment owner, RequestCallback callback) {
        owner.super(callback);

        this.owner = owner;
    }

    @Override
    protected void onSuccess(PaymentDetail result) {
        this.owner.showRemovedMessage(result);
    }
}
