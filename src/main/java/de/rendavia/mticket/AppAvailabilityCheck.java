/*
 * Maps an app constant to a package name and asks the package manager whether that package is
 * installed; any constant other than MOBILE_PAY counts as not installed.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app a payment hands over to is installed, as the package manager knows it.
 */
public class AppAvailabilityCheck {

    /**
     * The payment app of the "mobile_pay" payment type.
     */
    public static final int MOBILE_PAY = 3;

    public static final int STATUS_AVAILABLE = 0;
    public static final int STATUS_NOT_INSTALLED = 1;

    private final Context context;
    private final int app;

    public AppAvailabilityCheck(Context context, int app) {
        this.context = context;
        this.app = app;
    }

    /**
     * @return {@link #STATUS_AVAILABLE} if the app is installed, else {@link #STATUS_NOT_INSTALLED}
     */
    public int getStatus() {
        String packageName = app == MOBILE_PAY ? "dk.danskebank.mobilepay" : null;
        if (packageName == null) {
            return STATUS_NOT_INSTALLED;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch turns this into STATUS_NOT_INSTALLED; on Android 11 and later the package must
            // also be visible to this app, or it reads as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return STATUS_AVAILABLE;
        } catch (PackageManager.NameNotFoundException e) {
            return STATUS_NOT_INSTALLED;
        }
    }
}
