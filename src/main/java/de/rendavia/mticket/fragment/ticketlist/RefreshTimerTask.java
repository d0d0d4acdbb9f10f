/*
 * Timer task that, on the UI thread, notifies the owner's refresh listeners and then schedules the
 * next midnight refresh.
 */
package de.rendavia.mticket.fragment.ticketlist;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    final TicketListPagerFragment owner;


    RefreshTimerTask(final TicketListPagerFragment owner) {
        this.owner = owner;
    }

    private void refreshTickets() {
        owner.notifyRefreshListeners();
        owner.scheduleMidnightRefresh();
    }

    @Override
    public void run() {
        // The timer can fire after the fragment has detached; with no activity, the run is dropped
        // and no further refresh is scheduled.
        if (owner.getActivity() == null) return;
        owner.getActivity().runOnUiThread(this::refreshTickets);
    }

}
