/*
 * Pending action whose run calls onStart on the host's presenter, so it must only run after the
 * presenter is set, as TicketActionListener does before draining the queue.
 */
package app.galtador.ui;

/**
 * The queued onStart call of a {@link ComponentHost} (priority 4).
 */
final class StartAction<T extends Presenter> implements ComponentHost.PendingAction {

    private final ComponentHost<T> host;

    StartAction(ComponentHost<T> host) {
        this.host = host;
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public void run() {
        host.presenter.onStart();
    }
}
