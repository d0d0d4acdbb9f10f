/*
 * On a fresh launch, asks the image loader to reload content older than fifteen minutes (15 × 60 ×
 * 1000 ms).
 */
package app.galtador.ui;

/**
 * Work done when the user launches the app anew (not when the activity is only re-created).
 */
public final class AppLaunchTasks {

    /** Content older than this is loaded again on a launch. */
    private static final long CONTENT_MAX_AGE = 15 * 60 * 1000L;

    private AppLaunchTasks() {
    }

    public static void run() {
        ImageLoader.getInstance().updateIfOlderThan(CONTENT_MAX_AGE);
    }
}
