/*
 * Handles the dashboard's expired-tickets entry that updateTicketViews draws. A click records a
 * button tracking event with the expired-button tracking string, then opens the ticket list screen
 * on its EXPIRED tab in the fragment's activity.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

class ExpiredTicketsClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    ExpiredTicketsClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TrackingManager.getTracker().trackButtonEvent(fragment.getString(R.string.tickeos_tracking_dashboard_button_expired));
        TickeosLibrary.showTicketListScreen(fragment.getActivity(), TicketListTabId.EXPIRED);
    }
}
