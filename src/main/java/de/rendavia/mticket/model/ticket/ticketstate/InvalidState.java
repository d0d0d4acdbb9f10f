/*
 * Ticket state for an invalid ticket, kept with only a begin date. It builds its header from the
 * state id's header and fallback header, and completes the invalid header layout from the global
 * one. Its list label is a fixed "invalid" text in the disabled color. Metadata never selects it,
 * and its state name is "invalid".
 */
package de.rendavia.mticket.model.ticket.ticketstate;

import android.content.Context;

import de.rendavia.mticket.fragment.ticketlist.ColoredLabel;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketHeader2;
import de.rendavia.mticket.model.ticket.TicketHeader3;
import de.rendavia.mticket.model.ticket.TicketHeaderLayout;
import de.rendavia.mticket.model.ticket.TicketStateId;
import de.rendavia.mticket.ticket.header.TicketHeaderFactory2;

import app.galtador.ui.R;
import app.galtador.ui.Checks;

import java.util.Date;

public class InvalidState extends TicketState {
    public InvalidState(final Date begin) {
        // Passes no end date, so hasEnd() is false for this state.
        super(begin, null);
    }

    @Override
    public TicketHeader3 buildHeader(final TicketStateId stateId) {
        // Uses the fallback header as the second argument, where the future state passes the
        // header option.
        return TicketHeaderFactory2.create(stateId.getHeader(), stateId.getFallbackHeader());
    }

    @Override
    public TicketHeaderLayout buildHeaderLayout(final TicketHeader2 headers) {
        // Copies a missing primary or secondary part of the invalid header from the global header.
        // It then returns the changed invalid header object itself.
        final TicketHeaderLayout globalHeaderLayout = headers.getGlobalHeader();
        final TicketHeaderLayout baseHeaderLayout = headers.getInvalidHeader();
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
        final int invalid = R.string.tickeos_ticketstatus_invalid;
        final int invalidColor = R.color.tickeos_ticket_status_text_disabled;
        coloredLabel.setColoredText(context, context.getString(invalid), invalidColor);
        coloredLabel.setBadgeCount(R.color.tickeos_text_color_loading);
        return coloredLabel;
    }

    @Override
    public boolean matchesMeta(final BaseTicketMeta metaData) {
        return false;
    }

    @Override
    public String getStateName() {
        return "invalid";
    }
}
