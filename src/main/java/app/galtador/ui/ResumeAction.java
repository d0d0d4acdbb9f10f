/*
 * Queued action with priority 5 that, when run, calls onResume on its host's presenter.
 */
package app.galtador.ui;

/**
 * The queued onResume call of a {@link ComponentHost} (priority 5).
 */
final class ResumeAction implements ComponentHost.PendingAction {

    private final ComponentHost<?> host;

    ResumeAction(ComponentHost<?> host) {
        this.host = host;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public void run() {
        host.presenter.onResume();
    }
}
