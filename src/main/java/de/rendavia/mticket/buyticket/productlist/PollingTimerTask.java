/*
 * Timer task that, on each tick, checks whether the owner's sync is still running and counts the
 * ticks spent waiting in a shared Counter. Once the sync has stopped or the count reaches
 * maxAttempts, it reports through the callback and cancels the timer, so no later ticks are
 * scheduled.
 */
package de.rendavia.mticket.buyticket.productlist;

import app.galtador.ui.Polling;

import java.util.Timer;
import java.util.TimerTask;

public final class PollingTimerTask extends TimerTask {
    final PollingOwner owner;
    final Polling.Counter counter;
    final int maxAttempts;
    final PollingCallback callback;
    final Timer timer;

    PollingTimerTask(PollingOwner owner, Polling.Counter counter, int maxAttempts, PollingCallback callback, Timer timer) {
        this.owner = owner;
        this.counter = counter;
        this.maxAttempts = maxAttempts;
        this.callback = callback;
        this.timer = timer;
    }

    public final void run() {
        // Keeps waiting while a sync runs, for at most maxAttempts ticks; reports true when it gave up.
        boolean shouldWait = ((ManifestSyncGate) this.owner).isSyncRunning() && this.counter.count < this.maxAttempts;
        if (shouldWait) {
            this.counter.count++;
            return;
        }
        // With maxAttempts 3 and a sync that keeps running, ticks raise count to 1, 2, then 3; the
        // fourth tick finds count 3, stops waiting and reports true. If the sync ends while count
        // is 2, false is reported.
        if (this.counter.count >= this.maxAttempts) {
            this.callback.onFinished(true);
        } else {
            this.callback.onFinished(false);
        }
        this.timer.cancel();
    }
}
