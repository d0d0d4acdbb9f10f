/*
 * Static factory of system settings intents; the private constructor keeps it from being
 * instantiated, and callers start the returned intents themselves.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents that lead from the library to the system settings, for example when a location
 * permission was denied.
 */
public final class ProductIntents {

    private ProductIntents() {
    }

    /**
     * Opens the system's location settings.
     */
    public static Intent getLocationSettingsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Opens the system's detail settings of this app, where its permissions can be granted.
     */
    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI with this app's package name selects the app's own detail page; without
        // data the settings screen has no app to show.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
}
