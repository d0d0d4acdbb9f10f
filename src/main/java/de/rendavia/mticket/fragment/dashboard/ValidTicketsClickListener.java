/*
 * Handles the show-all button that appears for two or more unexpired tickets. A click records a
 * button tracking event with the valid-button tracking string, then opens the ticket list screen
 * on its VALID tab in the fragment's activity.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

class ValidTicketsClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    ValidTicketsClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TrackingManager.getTracker().trackButtonEvent(fragment.getString(R.string.tickeos_tracking_dashboard_button_valid));
        TickeosLibrary.showTicketListScreen(fragment.getActivity(), TicketListTabId.VALID);
    }
}
