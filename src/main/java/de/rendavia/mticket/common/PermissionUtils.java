/*
 * Two permission queries. One checks at runtime whether reading contacts is granted and gives
 * false for a null context. The other scans the permissions the package requests in its manifest,
 * without looking at whether they are granted.
 */
package de.rendavia.mticket.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission checks.
 */
public class PermissionUtils {

    /**
     * @return true if the app may read the contacts
     */
    public static boolean hasContactsPermission(Context context) {
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true if the app's manifest asks for the permission (granted or not)
     */
    public static boolean isPermissionDeclared(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permission at all, hence
            // the check.
            if (info.requestedPermissions != null) {
                for (String declared : info.requestedPermissions) {
                    if (declared.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package fails, the result is false, the same as for
            // an undeclared permission.
            LogCat.stackTrace("PermissionUtils", e);
        }
        return false;
    }
}
