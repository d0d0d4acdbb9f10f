package com.google.android.gms.common.internal;

import android.content.Context;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * STAND-IN for the texts of the Google Play services status, under the obfuscated name the app
 * calls. Play services are not on the device and are not part of this project; the texts are the
 * app's own.
 */
public final class d {

    private d() {
    }

    /**
     * The message for the status (1 missing, 2 update required, 3 disabled, else unknown).
     */
    public static String c(Context context, int status) {
        switch (status) {
            case 1:
                return context.getString(R.string.play_services_missing);
            case 2:
                return context.getString(R.string.play_services_update);
            case 3:
                return context.getString(R.string.play_services_disabled);
            default:
                return context.getString(R.string.play_services_unknown);
        }
    }

    /**
     * The label of the button that resolves the status.
     */
    public static String e(Context context, int status) {
        switch (status) {
            case 1:
                return context.getString(R.string.play_services_install);
            case 2:
                return context.getString(R.string.play_services_update_button);
            case 3:
                return context.getString(R.string.play_services_enable);
            default:
                return context.getString(android.R.string.ok);
        }
    }
}
