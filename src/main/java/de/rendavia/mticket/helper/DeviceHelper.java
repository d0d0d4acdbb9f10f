/*
 * Reads the device's Android ID from the secure settings.
 */
package de.rendavia.mticket.helper;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity.
 */
public class DeviceHelper {

    /**
     * @return the device's Android ID (Settings.Secure.ANDROID_ID), "" if there is none
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers get "" instead of null, so they can use the value without a check.
        return id != null ? id : "";
    }
}
