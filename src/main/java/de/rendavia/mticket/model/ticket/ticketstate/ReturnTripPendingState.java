/*
 * Ticket state for a ticket whose return trip is still waiting for activation. It returns the
 * state id's header as is, and completes the return-trip header layout from the global header. Its
 * list label reads as pending activation, in the loading colors. Among these states, only this one
 * has a matchesMeta that can return true, and its state name is return_trip_activation_pending.
 */
package de.rendavia.mticket.model.ticket.ticketstate;

import android.content.Context;

import de.rendavia.mticket.fragment.ticketlist.ColoredLabel;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketHeader2;
import de.rendavia.mticket.model.ticket.TicketHeader3;
import de.rendavia.mticket.model.ticket.TicketHeaderLayout;
import de.rendavia.mticket.model.ticket.TicketStateId;

import app.galtador.ui.R;
import app.galtador.ui.Checks;

import java.util.Date;

public class ReturnTripPendingState extends TicketState {
    public ReturnTripPendingState(final Date begin, final Date end) {
        super(begin, end);
    }

    @Override
    public TicketHeader3 buildHeader(final TicketStateId stateId) {
        // Returns the header unchanged, without the header factory that the future and invalid
        // states use.
        return stateId.getHeader();
    }

    @Override
    public TicketHeaderLayout buildHeaderLayout(final TicketHeader2 headers) {
        final TicketHeaderLayout globalHeaderLayout = headers.getGlobalHeader();
        // Copies a missing primary or secondary part of the return-trip header from the global
        // header. It returns the changed return-trip layout itself.
        final TicketHeaderLayout baseHeaderLayout = headers.getReturnTripHeader();
        Checks.requireNotNull(globalHeaderLayout, "globalHeaderLayout");
        Checks.requireNotNull(baseHeaderLayout, "baseHeaderLayout");
        if (baseHeaderLayout.getPrimary() == null) {
            baseHeaderLayout.setPrimary(globalHeaderLayout.getPrimary());
        }

        if (baseHeaderLayout.getSecondary() == null) {
            baseHeaderLayout.setSecondary(globalHeaderLayout.getSecondary());
        }

        return baseHeaderLayout;
    }

    @Override
    public ColoredLabel buildListItem(final Context context) {
        final ColoredLabel coloredLabel = new ColoredLabel();
        final int resId = R.string.tickeos_ticketstatus_return_trip_activation_pending;
        final int colorResId = R.color.tickeos_ticket_status_text_loading;
        coloredLabel.setColoredText(context, context.getString(resId), colorResId);
        coloredLabel.setBadgeCount(R.color.tickeos_text_color_loading);
        return coloredLabel;
    }

    @Override
    public boolean matchesMeta(final BaseTicketMeta metaData) {
        // Matches only metadata that is non-null, has an activation, and whose return trip is not
        // yet activated. A null argument yields false rather than an exception.
        return metaData != null && metaData.hasActivation() && !metaData.isReturnTripActivated();
    }

    @Override
    public String getStateName() {
        return "return_trip_activation_pending";
    }
}
