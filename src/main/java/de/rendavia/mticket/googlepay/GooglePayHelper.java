/*
 * Lazily created singleton: getInstance builds the single instance on its first call and returns
 * that same instance afterwards.
 */
package de.rendavia.mticket.googlepay;

import android.content.Context;

public final class GooglePayHelper {
    private static GooglePayHelper instance;


    private GooglePayHelper() {
    }

    public static GooglePayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePayHelper();
        }
        return instance;
    }


}
