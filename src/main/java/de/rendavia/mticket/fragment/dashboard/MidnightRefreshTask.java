/*
 * Timer task that scheduleMidnightRefresh sets for the earliest ticket expiry. It does nothing
 * once the fragment is detached, and otherwise moves to the UI thread to reload, redraw and
 * schedule the next refresh.
 */
package de.rendavia.mticket.fragment.dashboard;

import java.util.TimerTask;

class MidnightRefreshTask extends TimerTask {
    final DashboardFragment fragment;

    MidnightRefreshTask(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    private void refreshDashboard() {
        fragment.reloadProducts();
        fragment.updateTicketViews();
        fragment.scheduleMidnightRefresh();
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(this::refreshDashboard);
    }
}
