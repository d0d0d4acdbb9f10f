/*
 * Represents a ticket inside its validity window, given by begin and end dates. It uses the plain
 * header of a fixed-area header and the global layout of a row header, with no state-specific
 * overrides. It shows no list label and is never selected by meta data.
 */
package de.rendavia.mticket.model.ticket.ticketstate;

import android.content.Context;

import de.rendavia.mticket.fragment.ticketlist.ColoredLabel;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketHeader2;
import de.rendavia.mticket.model.ticket.TicketHeader3;
import de.rendavia.mticket.model.ticket.TicketHeaderLayout;
import de.rendavia.mticket.model.ticket.TicketStateId;

import java.util.Date;

/**
 * State of a ticket within its validity. It shows the ticket's own header and adds no status label
 * to the list row.
 */
public class ValidState extends TicketState {

    public ValidState(final Date begin, final Date end) {
        super(begin, end);
    }

    @Override
    public TicketHeader3 buildHeader(final TicketStateId stateId) {
        return stateId.getHeader();
    }

    @Override
    public TicketHeaderLayout buildHeaderLayout(final TicketHeader2 headers) {
        return headers.getGlobalHeader();
    }

    @Override
    public ColoredLabel buildListItem(final Context context) {
        return null;
    }

    @Override
    public boolean matchesMeta(final BaseTicketMeta metaData) {
        // Always false, so no meta data selects this state through matchesMeta.
        return false;
    }

    @Override
    public String getStateName() {
        // The template's CSS map holds one entry per state name, so this string can serve as a key
        // for it.
        return "valid";
    }
}
