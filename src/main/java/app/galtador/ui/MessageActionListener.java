/*
 * Replays a deferred onActivityCreated call on a host's presenter, passing on the activity and
 * both bundles captured when the action was built.
 */
package app.galtador.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The queued onActivityCreated call of a {@link ComponentHost} (priority 0).
 */
final class MessageActionListener implements ComponentHost.PendingAction {

    private final ComponentHost<?> host;
    private final Activity activity;
    private final Bundle options;
    private final Bundle savedInstanceState;

    MessageActionListener(ComponentHost<?> host, Activity activity, Bundle options, Bundle savedInstanceState) {
        this.host = host;
        this.activity = activity;
        this.options = options;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void run() {
        // host.presenter is read only here, so it may be unset when the action is queued but must
        // be set before run is called.
        host.presenter.onActivityCreated(activity, options, savedInstanceState);
    }
}
