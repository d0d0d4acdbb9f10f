package com.paypal.android.lib.riskcomponent;

/**
 * Stand-in for the PayPal risk component (device data collection for PayPal payments). The SDK
 * is not part of this project, so no device is ever paired and there is no pairing id.
 */
public final class RiskComponent {

    private static final RiskComponent INSTANCE = new RiskComponent();

    private RiskComponent() {
    }

    public static RiskComponent getInstance() {
        return INSTANCE;
    }

    /**
     * @return the pairing id of the collected device data: always null, nothing is collected
     */
    public String getPairingID() {
        return null;
    }
}
