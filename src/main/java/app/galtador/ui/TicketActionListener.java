/*
 * Sets the host's presenter before draining the pending deque from its head, so queued actions
 * such as StartAction find the presenter; with no deque, only the presenter and the saved state
 * change.
 */
package app.galtador.ui;

/**
 * The host's {@link StateMachine}: takes the new presenter and hands it every queued call, in the
 * order they came; the queue and the combined state are then dropped.
 */
final class TicketActionListener<T extends Presenter> implements StateMachine<T> {

    private final ComponentHost<T> host;

    TicketActionListener(ComponentHost<T> host) {
        this.host = host;
    }

    @Override
    public void onPresenterCreated(T presenter) {
        host.presenter = presenter;
        if (host.pending != null) {
            while (!host.pending.isEmpty()) {
                host.pending.removeFirst().run();
            }
        }
        host.savedState = null;
    }
}
