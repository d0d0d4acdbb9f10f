/*
 * Keeps the PayPal Magnes risk SDK's calls in one place while no SDK is present. setup and submit
 * accept the payment's activity, app id and tracking id but do nothing, so payments go on without
 * device data.
 */
package de.rendavia.mticket.magnes;

import android.app.Activity;
import android.content.Context;

/**
 * Wrapper of the PayPal Magnes risk SDK, which is not part of this project: setting it up and
 * submitting device data do nothing, so the risk component never gets a pairing id.
 */
public final class MagnesHelper {

    /**
     * Only static methods; never instantiated.
     */
    private MagnesHelper() {
    }

    /**
     * Would start the risk SDK's device data collection; without the SDK nothing happens.
     *
     * @param activity the activity of the payment
     * @param appGuid  the app's id for the risk SDK, or null
     */
    public static void setup(Activity activity, String appGuid) {
    }

    /**
     * Would send the collected device data for a payment's tracking id; without the SDK nothing
     * is sent.
     */
    public static void submit(Context context, String trackingId) {
    }
}
