/*
 * A click listener that starts the given intent from the given context when its view is tapped. If
 * no activity can handle the intent, the failure is logged and the tap does nothing.
 */
package app.galtador.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The button of the Play services status: starts the intent that resolves the status.
 */
final class BackendChangeListener implements View.OnClickListener {

    private final Context context;
    private final Intent intent;

    BackendChangeListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.logException("BackendChangeListener", e);
        }
    }
}
