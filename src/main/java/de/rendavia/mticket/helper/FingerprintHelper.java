/*
 * Answers every fingerprint question with false and ignores the context it is given.
 */
package de.rendavia.mticket.helper;

import android.content.Context;

/**
 * Stand-in for fingerprint confirmation of purchases: this build has no fingerprint hardware or
 * fingerprint service, so fingerprint confirmation is never supported, available or done, and
 * purchases are confirmed with the password instead.
 */
public class FingerprintHelper {

    /**
     * @return false: the device can't read fingerprints
     */
    public static boolean isSupported(Context context) {
        // No check of the device or its settings is made, and the result is fixed.
        return false;
    }

    /**
     * @return false: no fingerprint can be used for a confirmation
     */
    public static boolean isAvailable(Context context) {
        return false;
    }

    /**
     * @return false: no fingerprint confirmation has been made
     */
    public static boolean isAuthenticated(Context context) {
        return false;
    }
}
