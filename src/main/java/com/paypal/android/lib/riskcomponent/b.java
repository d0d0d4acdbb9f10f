package com.paypal.android.lib.riskcomponent;

/**
 * Outlined string building (plain code; no payment SDK).
 */
public final class b {

    private b() {
    }

    /**
     * A builder that starts with text, for further appends.
     */
    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
