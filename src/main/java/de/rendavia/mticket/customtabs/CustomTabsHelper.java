package de.rendavia.mticket.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web page outside the app, for payment pages that return through a done URL. The
 * custom tabs library is not on this build's class path, so the page opens in the browser.
 */
public final class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    public static void openCustomTab(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
