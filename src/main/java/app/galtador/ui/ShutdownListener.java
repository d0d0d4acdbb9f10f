/*
 * On shutdown it asks the AppSettings singleton to save its settings, so changes held only in
 * memory reach storage.
 */
package app.galtador.ui;

import android.app.Activity;

/**
 * Run when the main activity closes for good: the settings changed in memory only (the
 * surrounding options) are written.
 */
public class ShutdownListener {

    private final Activity activity;

    public ShutdownListener(Activity activity) {
        this.activity = activity;
    }

    public void onShutdown() {
        AppSettings.getInstance().saveSettings();
    }
}
