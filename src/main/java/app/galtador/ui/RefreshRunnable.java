package app.galtador.ui;

/**
 * Posted by scheduleRefresh. Each run starts a new image refresh in the owning fragment.
 */
final class RefreshRunnable implements Runnable {

    private WebcamFragment owner;

    /**
     * Constructs a new RefreshRunnable instance.
     *
     * @param webcamFragment The WebcamFragment this runnable belongs to.
     */
    RefreshRunnable(WebcamFragment webcamFragment) {
        owner = webcamFragment;
    }

    @Override
    public final void run() {
        this.owner.startRefresh();
    }
}
