/*
 * Launches a URL in a Custom Tab built with default settings, using the given activity as the
 * starting context.
 */
package de.rendavia.mticket.customtabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a web page in a custom tab, for payment pages that return through a done URL.
 */
public final class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    public static void openCustomTab(Activity activity, Uri uri) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, uri);
    }
}
