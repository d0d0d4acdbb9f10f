/*
 * A static check that asks ConnectivityManager for the active network. It reports online only when
 * such a network exists and is connected.
 */
package de.allavan.uptrade.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of causing a failure.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
