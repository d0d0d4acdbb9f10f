package de.rendavia.mticket.view.clock;

import android.text.format.DateUtils;

import de.rendavia.mticket.common.Clock;

import java.util.Calendar;

/**
 * Runs on the executor thread each second. It updates the hand positions, then posts the
 * spoken description (24-hour time) and a redraw to the main thread.
 */
class TimeUpdater implements Runnable {
    final BaseClock clock;

    TimeUpdater(BaseClock clock) {
        this.clock = clock;
    }

    @Override
    public void run() {
        Calendar cal = Clock.calendar();
        BaseClock.updateTime(this.clock, cal);
        final String description = DateUtils.formatDateTime(clock.getContext(), cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
        this.clock.handler.post(new Runnable() {
            @Override
            public void run() {
                clock.setContentDescription(description);
            }
        });
        this.clock.handler.post(this.clock.tickRunnable);
    }
}
