/*
 * Click handler that launches the journey planner intent through the owner. It does so only when
 * the active backend enables the journey planner; otherwise the click does nothing.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.View;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.internal.TickeosLibraryInternal;

class IntentClickListener implements View.OnClickListener {
    final TicketListPagerFragment owner;

    IntentClickListener(final TicketListPagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (BackendRegistry.getActiveBackend().isJourneyPlannerEnabled()) {
            owner.launchIntentWithBackend(TickeosLibraryInternal.getJourneyPlannerIntent());
        }
    }
}
