package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN for the availability check of Google Play services, under the obfuscated name the app
 * calls. Play services are not on the device and are not part of this project (no served
 * play-services library has this class), so every check answers "service missing", and there is
 * no intent that would resolve it.
 */
public class d {

    /** The status "Google Play services are missing" (ConnectionResult.SERVICE_MISSING). */
    public static final int SERVICE_MISSING = 1;

    private static final d INSTANCE = new d();

    /**
     * The shared instance.
     */
    public static d a() {
        return INSTANCE;
    }

    /**
     * @return the status of Google Play services on the device: always {@link #SERVICE_MISSING}
     */
    public int a(Context context) {
        return SERVICE_MISSING;
    }

    /**
     * The intent that resolves the status; none, since there is nothing to install them from.
     */
    public Intent a(Context context, int status, String tracking) {
        return null;
    }
}
