package com.paypal.android.lib.riskcomponent;

/**
 * Outlined string concatenation (plain code; no payment SDK).
 */
public final class a {

    private a() {
    }

    /**
     * first + second.
     */
    public static String a(String first, String second) {
        return first + second;
    }
}
