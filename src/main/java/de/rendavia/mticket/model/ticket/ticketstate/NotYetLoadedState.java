/*
 * Ticket state for a ticket whose data has not been loaded yet. It has null header, header layout
 * and state name, and shows a "not yet loaded" label in the loading colors. matchesMeta always
 * returns false, so metadata never selects this state.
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

import java.util.Date;

public class NotYetLoadedState extends TicketState {

    public NotYetLoadedState(final Date begin) {
        // Only a begin date is kept, so hasEnd() is false.
        super(begin, null);
    }

    @Override
    public TicketHeader3 buildHeader(final TicketStateId stateId) {
        // Returns null for both header methods, so callers get no header or layout for this state.
        return null;
    }

    @Override
    public TicketHeaderLayout buildHeaderLayout(final TicketHeader2 headers) {
        return null;
    }

    @Override
    public ColoredLabel buildListItem(final Context context) {
        final ColoredLabel coloredLabel = new ColoredLabel();
        final int resId = R.string.tickeos_ticketstatus_not_yet_loaded;
        final int colorResId = R.color.tickeos_ticket_status_text_loading;
        coloredLabel.setColoredText(context, context.getString(resId), colorResId);
        coloredLabel.setBadgeCount(R.color.tickeos_text_color_loading);
        return coloredLabel;
    }

    @Override
    public boolean matchesMeta(final BaseTicketMeta metaData) {
        return false;
    }

    @Override
    public String getStateName() {
        // Returns a null state name, like the other states that lack headers.
        return null;
    }
}
