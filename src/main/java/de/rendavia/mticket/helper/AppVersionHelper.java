/*
 * Reads the app's label and version name from the PackageManager.
 */
package de.rendavia.mticket.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import de.rendavia.mticket.common.LogCat;

/**
 * Name and version of the app the library runs in.
 */
public class AppVersionHelper {

    /**
     * @return the app's label
     */
    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * @return the app's version name, "" if it can't be read
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks only for basic package info. A null version name is also reported as
            // "".
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is logged with its stack trace, and the caller gets "".
            LogCat.stackTrace("AppVersionHelper", e);
            return "";
        }
    }
}
