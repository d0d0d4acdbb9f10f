/*
 * Ticket state for a ticket held on a different device. It has null header, header layout and
 * state name, and shows a "no device" label in the wrong-device colors. matchesMeta always returns
 * false, so metadata never selects this state.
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

public class WrongDeviceState extends TicketState {

    public WrongDeviceState(final Date begin) {
        // Only a begin date is kept; the end is null.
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
        final int resId = R.string.tickeos_ticketstatus_no_device;
        final int colorResId = R.color.tickeos_ticket_status_text_wrong_device;
        // Uses the wrong-device text and badge colors, which set this label apart from the loading
        // and error states.
        coloredLabel.setColoredText(context, context.getString(resId), colorResId);
        coloredLabel.setBadgeCount(R.color.tickeos_text_color_wrong_device);
        return coloredLabel;
    }

    @Override
    public boolean matchesMeta(final BaseTicketMeta metaData) {
        return false;
    }

    @Override
    public String getStateName() {
        // The state name is null, not a string.
        return null;
    }
}
