/*
 * Repeats an action on a handler. start posts a tick; each tick runs the action and posts itself
 * again after getInterval; stop clears the flag and removes the pending post.
 */
package app.galtador.ui;

import android.os.Handler;

/**
 * Runs an action again and again on a handler's thread while started; the pause between two runs
 * is asked from getInterval before each wait.
 */
public abstract class PeriodicTask {

    /**
     * What runs, and on which handler.
     */
    public static final class PeriodicTaskConfig {
        final Handler handler;
        final Runnable action;

        public PeriodicTaskConfig(Handler handler, Runnable action) {
            this.handler = handler;
            this.action = action;
        }
    }

    private final PeriodicTaskConfig config;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checked first, so a tick that runs after stop does nothing.
            if (running) {
                config.action.run();
                // The interval is read on every tick, so a changed value applies from the next
                // wait; at 30000 the action repeats every 30 s after the first run.
                config.handler.postDelayed(this, getInterval());
            }
        }
    };

    public PeriodicTask(PeriodicTaskConfig config) {
        this.config = config;
    }

    /**
     * @return the milliseconds between two runs
     */
    protected abstract long getInterval();

    /**
     * Runs the action now and then every interval.
     */
    public final void start() {
        // A second call to start does not post a second chain of ticks.
        if (!running) {
            running = true;
            config.handler.post(tick);
        }
    }

    public final void stop() {
        running = false;
        config.handler.removeCallbacks(tick);
    }
}
