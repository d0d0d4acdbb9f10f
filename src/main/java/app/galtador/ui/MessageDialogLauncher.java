/*
 * Defers the presenter's view creation and shows the resulting view inside the host's frame, using
 * the inflater, container and saved state captured when the action was queued.
 */
package app.galtador.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The queued view creation of a {@link ComponentHost} (priority 2): the presenter's view replaces
 * whatever the frame shows (the Play services status).
 */
final class MessageDialogLauncher implements ComponentHost.PendingAction {

    private final ComponentHost<?> host;
    private final FrameLayout frame;
    private final LayoutInflater inflater;
    private final ViewGroup container;
    private final Bundle savedInstanceState;

    MessageDialogLauncher(ComponentHost<?> host, FrameLayout frame, LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        this.host = host;
        this.frame = frame;
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public void run() {
        // Clearing first leaves the presenter's view as the frame's only child; without it the new
        // view would be stacked over the frame's earlier content.
        frame.removeAllViews();
        frame.addView(host.presenter.onCreateView(inflater, container, savedInstanceState));
    }
}
