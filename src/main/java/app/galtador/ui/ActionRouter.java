/*
 * Resolves a menu item's app link text into an Action and then starts it. resolve trims the text;
 * when Uri.parse finds a scheme, the Action views that URI, and otherwise the trimmed text is
 * taken as a package name whose launch intent is looked up only at start time. Failures in either
 * step surface as ActionException.
 */
package app.galtador.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Turns the app links of menu items into something to start: a URI with a scheme opens the app
 * that handles it (e.g. this app's own galtador:// links); a bare package name starts that app.
 */
public final class ActionRouter {

    /**
     * The one shared instance; the constructor is private, so callers always go through this
     * field.
     */
    public static final ActionRouter instance = new ActionRouter();

    /**
     * A resolved app link.
     */
    public static final class Action {
        private final Uri uri;
        private final String packageName;

        Action(Uri uri, String packageName) {
            this.uri = uri;
            this.packageName = packageName;
        }

        /**
         * Builds either an ACTION_VIEW intent for the URI or the package's launch intent, which
         * the package manager returns as null when nothing is installed under that name.
         */
        public void start(Context context) throws ActionException {
            Intent intent;
            if (uri != null) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    throw new ActionException("app not installed: " + packageName);
                }
            }
            // Starting an activity from a context that is not an activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                throw new ActionException("no app for " + intent, e);
            }
        }
    }

    private ActionRouter() {
    }

    public Action resolve(String appLink) throws ActionException {
        // Null, empty or blank text fails here, so a link of only spaces throws instead of
        // producing an empty package name.
        if (appLink == null || appLink.trim().isEmpty()) {
            throw new ActionException("no app link");
        }
        Uri uri = Uri.parse(appLink.trim());
        // A text such as "some.package.name" parses without a scheme and becomes a package action;
        // any text with a scheme prefix becomes a URI action.
        if (uri.getScheme() != null) {
            return new Action(uri, null);
        }
        return new Action(null, appLink.trim());
    }
}
