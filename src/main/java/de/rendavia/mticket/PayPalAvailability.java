/*
 * Answers availability queries with fixed results and consults no SDK. Only checkAvailability
 * looks at its argument. getStatus and check return NOT_AVAILABLE whatever they get. The context
 * is used only to read the text for unavailable payment types.
 */
package de.rendavia.mticket;

import android.content.Context;

import app.galtador.ui.R;

/**
 * Whether a payment type can be used on this device. PayPal needs the PayPal SDK, which is not
 * part of this project: PayPal is never available. Every other payment type needs nothing on the
 * device and is available.
 */
public class PayPalAvailability {

    /**
     * Status codes that the check methods return; callers compare results against these two
     * constants.
     */
    public static final int AVAILABLE = 0;
    public static final int NOT_AVAILABLE = 1;

    private final Context context;

    public PayPalAvailability(Context context) {
        this.context = context;
    }

    /**
     * @param type a payment type, such as "paypal"
     * @return {@link #AVAILABLE}, or {@link #NOT_AVAILABLE} for PayPal
     */
    public int checkAvailability(String type) {
        // The match is by substring after lowercasing in the default locale, so "PayPal", "PAYPAL"
        // or "paypal_express" all give NOT_AVAILABLE, while a null type gives AVAILABLE.
        return type != null && type.toLowerCase().contains("paypal") ? NOT_AVAILABLE : AVAILABLE;
    }

    /**
     * @return the state of a PayPal account on this device: {@link #NOT_AVAILABLE}, there is no
     * PayPal SDK
     */
    public int getStatus(String accountId) {
        return NOT_AVAILABLE;
    }

    /**
     * @return whether PayPal can be used with the given configuration: {@link #NOT_AVAILABLE},
     * there is no PayPal SDK
     */
    public int check(String payPalConfig) {
        return NOT_AVAILABLE;
    }

    /**
     * Reads the PayPal state again, after the user may have installed or set up PayPal. Without
     * the SDK there is nothing to read.
     */
    public void refresh() {
    }

    /**
     * @return the text shown beside a payment type that is not available
     */
    public String getUnavailableText() {
        return context.getString(R.string.tickeos_payment_not_available);
    }
}
