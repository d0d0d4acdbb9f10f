/*
 * Process-wide singleton created by init and fetched by getInstance, which throws before init. It
 * keeps an offset between device and server time, set from server answers, and an AppConfiguration
 * that the Updater replaces. start registers a content listener that reruns the Updater and
 * schedules a self-repeating reload on the main looper. The static methods read package and Build
 * data without needing the instance.
 */
package app.galtador.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * The clock and configuration of the app. The clock follows the content server's time (taken from
 * its answers), so departure times and "in X min" agree with the server even when the device
 * clock is off. The configuration ({@link AppConfiguration}) is read from the content manifest by
 * the updater, and again whenever the content changes; once started, the manifest is reloaded
 * every update interval. The static getters describe the app and the device.
 */
public final class TimeProvider {

    private static TimeProvider instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Updater updater = new Updater();
    /**
     * Volatile so that a value set on one thread is seen by readers on others; it stays 0 until
     * the first server time arrives, so the clock starts out as the device clock.
     */
    private volatile long offset = 0L;
    private volatile AppConfiguration configuration = AppConfiguration.DEFAULT;
    private boolean started = false;

    /**
     * Reads the configuration from the content manifest.
     */
    public final class Updater {
        public void update() throws ActionException {
            configuration = AppConfiguration.read(AppConfig.getInstance());
        }
    }

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            ImageLoader.getInstance().update();
            // The next run is scheduled with the interval read now, so a configuration change
            // takes effect from the following cycle.
            handler.postDelayed(this, configuration.getUpdateInterval());
        }
    };

    private TimeProvider() {
    }

    public static void init() {
        instance = new TimeProvider();
    }

    public static TimeProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TimeProvider.init was not called");
        }
        return instance;
    }

    /**
     * Reads the configuration again whenever the content changed, and reloads the manifest every
     * update interval.
     */
    public void start() {
        // The flag keeps a second start from adding another listener and a second reload chain; it
        // is not volatile, so calls should come from one thread.
        if (started) {
            return;
        }
        started = true;
        ImageLoader.getInstance().addListener(new ImageLoader.ContentListener() {
            @Override
            public void onContentChanged() {
                try {
                    updater.update();
                } catch (ActionException e) {
                    AppLogger.logException("TimeProvider", e);
                }
            }
        });
        handler.postDelayed(reload, configuration.getUpdateInterval());
    }

    public Updater getUpdater() {
        return updater;
    }

    /**
     * Takes the time a server answer carried as the current time.
     */
    void setServerTime(long serverTime) {
        // A server time of 12:00:05 while the device reads 12:00:00 gives an offset of +5000 ms,
        // which currentTimeMillis adds to every later device reading.
        offset = serverTime - System.currentTimeMillis();
    }

    /**
     * The current time of the content server, in milliseconds since 1970.
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public AppConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Milliseconds between two refreshes of shown departures.
     */
    public long getRefreshInterval() {
        return configuration.getRefreshInterval();
    }

    private static PackageInfo getPackageInfo() {
        EosApplication app = EosApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives null, which the version getters turn into an empty string.
            return null;
        }
    }

    /**
     * The version name of the app, e.g. "1.0".
     */
    public static String getVersion() {
        PackageInfo info = getPackageInfo();
        return (info != null) ? info.versionName : "";
    }

    /**
     * The version name and code of the app, e.g. "1.0 (1)".
     */
    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return (info != null) ? info.versionName + " (" + info.versionCode + ")" : "";
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getBuildInfo() {
        return Build.DISPLAY;
    }

    public static String getAndroidVersion() {
        // The release name followed by the API level in parentheses.
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
