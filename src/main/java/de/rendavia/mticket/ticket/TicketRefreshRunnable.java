/*
 * Fires at a ticket state's end. It closes the activity if the template has expired; otherwise it
 * re-renders and schedules the next state boundary through a fresh handler.
 */
package de.rendavia.mticket.ticket;

class TicketRefreshRunnable implements Runnable {

    final TickeosTicketActivity activity;

    TicketRefreshRunnable(final TickeosTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.ticketMeta.isTemplateExpired()) {
            if (activity.refreshHandler != null) {
                activity.refreshHandler.removeCallbacks(this);
            }

            activity.finish();
        } else {
            activity.refreshContent();
            activity.scheduleRefresh();
        }
    }
}
