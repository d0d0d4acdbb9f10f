/*
 * Device queries: a suggested worker thread count, whether any network is connected, and the model
 * name.
 */
package de.rendavia.mticket.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtils {
    /**
     * -1 means not yet read; the static block sets all three to -1, and each is filled in once on
     * first use.
     */
    private static int cpuCount;
    private static int memoryClass;
    private static int threadCount;

    public static int getDefaultThreadCount(Context context) {
        if (threadCount < 0) {
            if (memoryClass < 0) {
                memoryClass = ((ActivityManager) context.getSystemService("activity")).getMemoryClass();
            }
            // A memory class of 32 MB or less gives one thread; otherwise the count is cores plus
            // one, so 4 cores give 5. The result is cached, so the context only matters on the
            // first call.
            if (memoryClass <= 32) {
                threadCount = 1;
            } else {
                if (cpuCount < 0) {
                    cpuCount = Runtime.getRuntime().availableProcessors();
                }
                threadCount = cpuCount + 1;
            }
        }
        return threadCount;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
            return true;
        }
        // If the active network doesn't qualify, any other network that is available and connected
        // or connecting still counts.
        for (NetworkInfo i : cm.getAllNetworkInfo()) {
            if (i.isAvailable() && i.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceModel(boolean addDevice) {
        String model = Build.MODEL;
        if (!addDevice) {
            return model;
        }
        // Appends the device name in parentheses after the model.
        return model + " (" + Build.DEVICE + ")";
    }

    static {
        cpuCount = -1;
        memoryClass = -1;
        threadCount = -1;
    }
}
