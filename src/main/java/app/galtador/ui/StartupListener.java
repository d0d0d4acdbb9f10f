/*
 * On startup it gives the activity's NotificationScheduler the pending intent of the lifecycle
 * delegate, so notifications scheduled afterwards open through it.
 */
package app.galtador.ui;

import android.app.Activity;

import de.allavan.uptrade.android.galtador.notification.NotificationScheduler;

/**
 * Run when the main activity starts: departure reminders from then on open the app through the
 * activity's own intent.
 */
public class StartupListener {

    private final Activity activity;

    public StartupListener(Activity activity) {
        this.activity = activity;
    }

    public void onStartup(LifecycleDelegate delegate) {
        NotificationScheduler.getInstance(activity).setContentIntent(delegate.getPendingIntent());
    }
}
