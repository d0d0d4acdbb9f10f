/*
 * Task that sends a new payment order and passes the response, together with the order it sent, to
 * the owning fragment's handlePaymentResponse.
 */
package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.model.payment.PaymentOrder;
import de.rendavia.mticket.model.payment.PaymentResponse;
import de.rendavia.mticket.request.RequestCallback;

class PaymentBodyCallback
        extends BasePaymentFragment.CancellableRequest<PaymentResponse> {

    final BasePaymentFragment owner;
    final PaymentOrder body;

    PaymentBodyCallback(BasePaymentFragment owner, RequestCallback callback,
                        PaymentOrder body) {
        // The qualified super call binds this inner-class task to owner, so its onReset checks
        // that fragment's currentRequest.
        owner.super(callback);

        this.owner = owner;
        this.body = body;
    }

    @Override
    protected void onSuccess(PaymentResponse result) {
        owner.handlePaymentResponse(this.body, result);
    }
}
