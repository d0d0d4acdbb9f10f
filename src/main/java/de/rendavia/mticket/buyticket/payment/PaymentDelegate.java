package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.PayPalAvailability;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.session.MobileShopAuthType;

import java.util.ArrayList;
import java.util.List;

/**
 * Every store method casts the store to DefaultPaymentStore, so any other PaymentStore implementation
 * throws ClassCastException.
 */
public class PaymentDelegate {
    private PaymentStore delegate;

    public PaymentDelegate(PaymentStore delegate) {
        this.delegate = delegate;
    }

    /**
     * Without a store; only for {@link #getAvailablePayments}.
     */
    public PaymentDelegate() {
        this(null);
    }

    /**
     * Picks the payments a quick checkout may use: each must support quick checkout, be
     * selectable, be available (availability code 0) and, when the product names allowed
     * payments, be one of them by type or id. An anonymous session or an anonymous purchase can
     * only use payments that are not stored for a customer.
     *
     * @return the usable payments in their given order, never null
     */
    public List<Payment> getAvailablePayments(List<Payment> payments, CartPriceResponse response,
            MobileShopAuthType authType, List<String> allowedPayments, boolean anonymous,
            PayPalAvailability availability, String anonymousType) {
        List<Payment> result = new ArrayList<>();
        if (payments == null) {
            return result;
        }
        boolean anonymousPurchase = anonymous || authType == MobileShopAuthType.ANONYMOUS;
        for (Payment payment : payments) {
            if (payment == null || !payment.isQuickCheckoutSupported() || !payment.isSelectable()) {
                continue;
            }
            if (availability.checkAvailability(payment.getType()) != 0) {
                continue;
            }
            if (allowedPayments != null && !allowedPayments.isEmpty()
                    && !allowedPayments.contains(payment.getType()) && !allowedPayments.contains(payment.getId())) {
                continue;
            }
            if (anonymousPurchase && payment.isStored()) {
                continue;
            }
            result.add(payment);
        }
        return result;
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
