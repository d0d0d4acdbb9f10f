package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.model.payment.Payment;

/**
 * Every method casts the store to DefaultPaymentStore, so any other PaymentStore implementation
 * throws ClassCastException.
 */
public class PaymentDelegate {
    private PaymentStore delegate;

    public PaymentDelegate(PaymentStore delegate) {
        this.delegate = delegate;
    }

    public void selectPayment(Payment payment) {
        ((DefaultPaymentStore) delegate).setDefaultPayment(payment.getId());
    }

    public String getSelection() {
        return ((DefaultPaymentStore) delegate).getDefaultPayment();
    }

    public void refresh() {
        ((DefaultPaymentStore) delegate).clearDefaultPayment();
    }
}
