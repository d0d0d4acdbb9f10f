/*
 * Ticket state for a ticket that is not valid yet. It builds its header from the state id's header
 * and header option, and fills any gaps in the future header layout from the global layout. Its
 * list label counts down to the end date in days, hours or minutes, using Clock.now. It never
 * matches metadata, and its state name is "future".
 */
package de.rendavia.mticket.model.ticket.ticketstate;

import android.content.Context;

import de.rendavia.mticket.common.Clock;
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

public class FutureState extends TicketState {
    public FutureState(final Date begin, final Date end) {
        super(begin, end);
    }

    @Override
    public TicketHeader3 buildHeader(final TicketStateId stateId) {
        // Passes the header option as the second argument, where the invalid state passes the
        // fallback header.
        return TicketHeaderFactory2.create(stateId.getHeader(), stateId.getHeaderOption());
    }

    @Override
    public TicketHeaderLayout buildHeaderLayout(final TicketHeader2 headers) {
        // Changes the future header layout in place: a missing primary or secondary part is copied
        // from the global header. The returned object is that same, now filled, future layout.
        final TicketHeaderLayout globalHeaderLayout = headers.getGlobalHeader();
        final TicketHeaderLayout baseHeaderLayout = headers.getFutureHeader();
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
        final long now = Clock.now();
        // Milliseconds from now until the state's end. The end must be set, because getEnd() is
        // dereferenced without a null check.
        final long duration = (getEnd().getTime() - now);
        String durationString;
        // One day is 86,400,000 ms. For example, 1.5 days (129,600,000 ms) shows the one-day text,
        // and 3.5 days (302,400,000 ms) shows 3 days because the division truncates.
        if (duration >= 3600000 * 24) {
            if (duration < 2 * 3600000 * 24) {
                durationString = context.getString(
                        R.string.tickeos_ticketstatus_valid_in_one_day
                );
            } else {
                final long days = duration / (3600000 * 24);
                durationString = context.getString(
                        R.string.tickeos_ticketstatus_valid_in_days,
                        String.valueOf(days)
                );
            }
        } else if (duration >= 3600000) {
            // Below one day, hours work the same way: 1.5 h (5,400,000 ms) shows one hour, and 5.9
            // h shows 5 hours.
            if (duration < 2 * 3600000) {
                durationString = context.getString(
                        R.string.tickeos_ticketstatus_valid_in_one_hour
                );
            } else {
                final long hours = duration / 3600000;
                durationString = context.getString(
                        R.string.tickeos_ticketstatus_valid_in_hours,
                        String.valueOf(hours)
                );
            }
        } else {
            // Anything under two minutes shows the one-minute text, including zero and the
            // negative values that occur once the end has passed. Longer spans round up, so
            // 150,000 ms gives (150,000 + 59,999) / 60,000 = 3.
            if (duration < 2 * 60000) {
                durationString = context.getString(
                        R.string.tickeos_ticketstatus_validity_in_one_minute
                );
            } else {
                // minutes are rounded up
                final long minutes = (duration + 60000 - 1) / (60000);
                durationString = context.getString(
                        R.string.tickeos_ticketstatus_validity_in_minutes,
                        String.valueOf(minutes)
                );
            }
        }

        // The chosen duration text becomes the format argument of the surrounding "valid in"
        // string.
        final String resId = context.getString(
                R.string.tickeos_ticketstatus_valid_in,
                durationString
        );

        final int colorResId = R.color.tickeos_ticket_status_text_loading;

        coloredLabel.setColoredText(context, resId, colorResId);
        coloredLabel.setBadgeCount(R.color.tickeos_text_color_loading);
        return coloredLabel;
    }

    @Override
    public boolean matchesMeta(final BaseTicketMeta metaData) {
        return false;
    }

    @Override
    public String getStateName() {
        return "future";
    }
}
