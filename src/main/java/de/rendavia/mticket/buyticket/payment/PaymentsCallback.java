/*
 * Passes the result of the payment-method request started by PaymentListFragment.loadPayments back
 * to that fragment by casting it to PaymentMethodList and calling onPaymentsLoaded.
 */
package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.model.payment.PaymentMethodList;
import de.rendavia.mticket.request.RequestCallback;

class PaymentsCallback extends BasePaymentFragment.CancellableRequest {
    final PaymentListFragment fragment;

    PaymentsCallback(PaymentListFragment paymentListFragment, RequestCallback requestCallback) {
        // CancellableRequest is an inner class of BasePaymentFragment, so this qualified super
        // call makes the given fragment its enclosing instance.
        paymentListFragment.super(requestCallback);
        fragment = paymentListFragment;
    }

    @Override
    protected void onSuccess(Object result) {
        PaymentMethodList response = (PaymentMethodList) result;
        fragment.onPaymentsLoaded(response);
    }
}
