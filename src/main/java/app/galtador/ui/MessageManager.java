/*
 * Defers the presenter's onCreate call, keeping the saved state captured when queued and passing
 * it on unchanged once run executes and the presenter is set.
 */
package app.galtador.ui;

import android.os.Bundle;

/**
 * The queued onCreate call of a {@link ComponentHost} (priority 1).
 */
final class MessageManager implements ComponentHost.PendingAction {

    private final ComponentHost<?> host;
    private final Bundle savedInstanceState;

    MessageManager(ComponentHost<?> host, Bundle savedInstanceState) {
        this.host = host;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void run() {
        host.presenter.onCreate(savedInstanceState);
    }
}
