/*
 * Sets up process-wide state when the app starts: static access to the running Application and a
 * shared AppSession, startup of the helper singletons, a default uncaught-exception handler, and a
 * wipe of one preferences file. The image loader's ready callback passes the rest of the startup
 * loading to StartupCallback, which shares the crashHandled flag with this class.
 */
package de.allavan.uptrade.android.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.allavan.uptrade.android.galtador.notification.NotificationScheduler;

import app.galtador.ui.AppSession;
import app.galtador.ui.TimeProvider;
import app.galtador.ui.ImageLoader;
import app.galtador.ui.DataStore;
import app.galtador.ui.CrashHandler;
import app.galtador.ui.ErrorReporter;

public class EosApplication extends Application {
    /**
     * Null until onCreate runs; getInstance throws IllegalStateException before then.
     */
    private static EosApplication instance;
    /**
     * Created in the static initializer, so it exists before any Application instance and does not
     * depend on onCreate.
     */
    private static final AppSession session;
    /**
     * Read and set by StartupCallback so that its startup failure is reported at most once.
     */
    boolean crashHandled;

    static {
        session = new AppSession();
    }

    public EosApplication() {
        super();
        this.crashHandled = false;
    }

    public static EosApplication getInstance() {
        EosApplication eosApplication = EosApplication.instance;
        if (eosApplication == null) {
            throw new IllegalStateException();
        }
        return eosApplication;
    }

    public static AppSession getSession() {
        return EosApplication.session;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads AsyncTask early on the main thread.
        try {
            Class.forName("android.os.AsyncTask");
        }
        catch (ClassNotFoundException ex) {}

        // Set before the helpers are initialised, so from here on getInstance returns this object
        // instead of throwing.
        this.instance = this;
        TimeProvider.init();
        ImageLoader.init(this);
        DataStore.init();
        ImageLoader.getInstance().setReadyListener(new StartupCallback(this));

        CrashHandler crashHandler = new CrashHandler();
        crashHandler.setReporter(ErrorReporter.getInstance());

        // Installed only after the earlier init calls, so exceptions they throw do not reach this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        TimeProvider.getInstance().start();
        NotificationScheduler.initialize(this);
        TickeosHelper.initialize(this);

        // The file named from the session prefix plus ".StateManager" is emptied on every process
        // start, so nothing stored there survives a restart.
        SharedPreferences preferences = getSharedPreferences(AppSession.getPreferencesPrefix() + ".StateManager", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
