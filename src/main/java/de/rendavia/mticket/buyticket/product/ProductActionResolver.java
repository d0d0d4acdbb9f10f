package de.rendavia.mticket.buyticket.product;

import android.content.Context;

import de.rendavia.mticket.buyticket.payment.PaymentHelper;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;

public class ProductActionResolver {

    /**
     * Maps the cart state to an action code. Checks run in order: a null response wins over a
     * required login, and a required login wins over an outdated cart. In the payment branch, 2
     * or 4 depends on whether a default payment matches the response's methods.
     */
    static int resolveAction(Context context, CartPriceResponse response, CartContextProvider cartContext,
                             boolean loginRequired) {

        int resolvedAction;

        //resolve cart state
        if (response == null) {
            // no cart response
            resolvedAction = 5;
        } else if (loginRequired) {
            // login is required first
            resolvedAction = 0;
        } else if (response.isUpdateRequired()) {
            // cart is outdated
            resolvedAction = 1;
        } else if (cartContext != null && (cartContext.getCartContext() == null
                || cartContext.getCartContext().getPayment() == null)) {
            if (!response.isPaymentRequired()) {
                resolvedAction = 3;
            } else {
                //response requires payment, check for a configured payment method supporting it
                boolean requiredPaymentIsSupported = PaymentHelper.getDefaultPayment(context,
                        response.getPaymentMethods()) != null;
                resolvedAction = !requiredPaymentIsSupported ? 2 : 4;
            }
        } else {
            // cart is up to date
            resolvedAction = 4;
        }

        return resolvedAction;
    }
}
