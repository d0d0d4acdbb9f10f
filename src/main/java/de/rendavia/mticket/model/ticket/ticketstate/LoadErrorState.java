/*
 * Ticket state shown when loading a ticket failed. It has no header, header layout or state name,
 * since all three return null. Its list label shows the load-error text with error colors, and
 * metadata never selects it.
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

public class LoadErrorState extends TicketState {

    public LoadErrorState(final Date begin) {
        // Only a begin date is kept; the end stays null.
        super(begin, null);
    }

    @Override
    public TicketHeader3 buildHeader(final TicketStateId stateId) {
        // Callers get null instead of a header for this state.
        return null;
    }

    @Override
    public TicketHeaderLayout buildHeaderLayout(final TicketHeader2 headers) {
        return null;
    }

    @Override
    public ColoredLabel buildListItem(final Context context) {
        final ColoredLabel coloredLabel = new ColoredLabel();
        // Uses the error text and badge colors, where the loading-related states use the loading
        // colors.
        coloredLabel.setColoredText(context, context.getString(R.string.tickeos_ticketstatus_load_error), R.color.tickeos_ticket_status_text_error);
        coloredLabel.setBadgeCount(R.color.tickeos_text_color_error);
        coloredLabel.setSortOrder(R.drawable.tickeos_ic_action_overflow_light_horizontal_error);
        return coloredLabel;
    }

    @Override
    public boolean matchesMeta(final BaseTicketMeta metaData) {
        return false;
    }

    @Override
    public String getStateName() {
        // Returns null rather than a name, as the loading and not-yet-loaded states do.
        return null;
    }
}
