/*
 * Contract for a single stored default payment id, which callers can read, replace or remove.
 */
package de.rendavia.mticket.buyticket.payment;

/**
 * Keeps the id of the payment used by default for the next quick checkout.
 */
public interface PaymentStore {

    /**
     * @return the stored payment id, or "" when none is stored
     */
    String getDefaultPayment();

    void setDefaultPayment(String paymentMethod);

    void clearDefaultPayment();
}
