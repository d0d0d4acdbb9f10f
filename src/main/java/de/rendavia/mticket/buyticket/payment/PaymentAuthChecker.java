/*
 * Decides whether a payment may be used by combining backend switches, authentication state, the
 * cart's existing payments and cart flags into one boolean.
 */
package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.session.MobileShopAuthType;

class PaymentAuthChecker {
    /**
     * Only ever cleared, never set back to true, so once one call returns false every later call
     * on the same instance does too.
     */
    private boolean enabled = true;

    boolean canUsePayment(MobileShopAuthType authType, boolean hasAuthTokens,
                          String paymentParam, CartPriceResponse cartPriceResponse, String paymentType) {
        enabled = enabled && BackendRegistry.getActiveBackend().isDirectPaymentEnabled();

        // Sessions that are not of type AUTHORIZATION also need auth tokens, token payment enabled
        // and a payment type other than "none".
        if (enabled && authType != MobileShopAuthType.AUTHORIZATION
                && (!hasAuthTokens || !BackendRegistry.getActiveBackend().isTokenPaymentEnabled() || paymentType.equals("none"))) {
            enabled = false;
        }

        CartPrice cartPrice = cartPriceResponse.getCartPrice();
        if (enabled && BackendRegistry.getActiveBackend().isPaymentCountLimited()) {
            enabled = isValidCount(cartPrice, paymentParam);
        }

        enabled = enabled && !cartPrice.isPaymentDisabled() && !cartPriceResponse.isInvalid();

        return enabled;
    }

    private boolean isValidCount(CartPrice cartPrice, String paymentParam) {
        // Example: no added payments gives true, and one added payment found by paymentParam gives
        // true. One other payment, or two or more, gives false.
        int addedPayments = cartPrice.getPayments().size();
        if (addedPayments > 0) {
            if (addedPayments > 1 || cartPrice.getPayment(paymentParam) == null) {
                return false;
            }
        }
        return true;
    }
}
