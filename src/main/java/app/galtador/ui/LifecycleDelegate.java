/*
 * Tracks the main activity's lifecycle. create first tells the startup listeners in the order they
 * were added, then asks ImageLoader to run a callback when ready; that callback calls onReady only
 * if destroy has not been called and the activity is not finishing. resume and pause switch the
 * resumed flag, and pause with finishing tells the shutdown listeners. The ready flag is separate
 * and is set only by markReady.
 */
package app.galtador.ui;

import android.app.Activity;
import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the main activity through the app's start: create tells the startup listeners and waits
 * for the content ({@link ImageLoader}) to be ready, then calls the callback's onReady on the main
 * thread; pausing for good tells the shutdown listeners.
 */
public class LifecycleDelegate {

    /**
     * The activity side of the delegate.
     */
    public interface Callback {
        /**
         * The content is ready (loaded, or known to be missing).
         */
        void onReady();

        /**
         * The app is asked to close; byUser tells whether the user asked for it.
         */
        void onExitRequested(boolean byUser);
    }

    private final Activity activity;
    private final Callback callback;
    private final List<StartupListener> startupListeners = new ArrayList<>();
    private final List<ShutdownListener> shutdownListeners = new ArrayList<>();
    private PendingIntent pendingIntent;
    private boolean ready = false;
    private boolean resumed = false;
    private boolean destroyed = false;

    public LifecycleDelegate(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Listeners must be added before create; one added later is never told about the startup.
     */
    public final void addStartupListener(StartupListener listener) {
        startupListeners.add(listener);
    }

    public final void addShutdownListener(ShutdownListener listener) {
        shutdownListeners.add(listener);
    }

    /**
     * The intent that brings the user back to this activity (e.g. from a notification).
     */
    public final void setPendingIntent(PendingIntent intent) {
        this.pendingIntent = intent;
    }

    public final PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public final void create() {
        for (StartupListener listener : startupListeners) {
            listener.onStartup(this);
        }
        ImageLoader.getInstance().whenReady(new Runnable() {
            @Override
            public void run() {
                // The content can become ready after the activity is gone; these checks keep
                // onReady from reaching it then.
                if (!destroyed && !activity.isFinishing()) {
                    callback.onReady();
                }
            }
        });
    }

    public final void resume() {
        resumed = true;
    }

    /**
     * @param finishing whether the activity is closing for good
     */
    public final void pause(boolean finishing) {
        resumed = false;
        // Shutdown listeners run on every pause with finishing true, so a second pause(true) tells
        // them again.
        if (finishing) {
            for (ShutdownListener listener : shutdownListeners) {
                listener.onShutdown();
            }
        }
    }

    public final void destroy() {
        destroyed = true;
    }

    public final boolean isResumed() {
        return resumed;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * create's callback leaves this flag alone, so isReady stays false until the caller calls
     * markReady.
     */
    public final void markReady() {
        ready = true;
    }
}
