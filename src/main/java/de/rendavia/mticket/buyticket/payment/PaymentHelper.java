/*
 * Chooses the payment method to preselect from a list. A list with one entry yields that entry if
 * it is usable, and a longer list yields the first entry that is flagged as customer default and
 * is usable. Anything else gives null. A method is usable only when it is selectable and
 * PayPalAvailability.checkAvailability returns 0 for its type.
 */
package de.rendavia.mticket.buyticket.payment;

import android.content.Context;

import de.rendavia.mticket.PayPalAvailability;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.model.payment.Payment;

import java.util.List;

@SuppressWarnings("checkstyle:HideUtilityClassConstructor")
public class PaymentHelper {

    private static Payment findFirstAvailable(Context context, List<Payment> payments) {
        if (payments != null) {
            for (Payment item : payments) {
                if (item.isCustomerDefault() & isPaymentAvailable(context, item)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static Payment getDefaultPayment(Context context, List<Payment> payments) {
        if (!ListUtils.isEmpty(payments)) {
            // A lone entry is accepted even when it is not flagged as customer default.
            if (payments.size() == 1) {
                Payment item = payments.get(0);
                if (isPaymentAvailable(context, item)) {
                    return item;
                }
            } else if (findFirstAvailable(context, payments) != null) {
                return findFirstAvailable(context, payments);
            }
        }
        return null;
    }

    public static boolean isPaymentAvailable(Context context, Payment payment) {
        if (!payment.isSelectable()) {
            return false;
        }
        int availability = new PayPalAvailability(context).checkAvailability(payment.getType());
        if (availability == 0) {
            return true;
        }
        return false;
    }
}
