package app.galtador.ui;

/**
 * {@link PeriodicTask} whose interval is taken from {@link TimeProvider}.
 */
public final class RefreshIntervalTask extends PeriodicTask {

  public RefreshIntervalTask(PeriodicTask.PeriodicTaskConfig config) {
    super(config);
  }

  @Override
  protected final long getInterval() {
    // Read on every call, so interval changes apply to the next run.
    return TimeProvider.getInstance().getRefreshInterval();
  }
}
