/*
 * Abstract base for ticket states. It holds a final begin date and an end date that may be null.
 * Each subclass supplies the header, header layout, list label, metadata match and state name, and
 * several subclasses return null from the header methods and the state name.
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

public abstract class TicketState {

    private final Date begin;

    private final Date end;


    public TicketState(final Date begin, final Date end) {
        super();
        this.begin = begin;
        this.end = end;
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }

    @Override
    public String toString() {
        // Debug text built from the concrete subclass name, such as "FutureState {begin=...,
        // end=...}", which prints "null" when the end is missing.
        return this.getClass().getSimpleName() + " {begin=" + begin + ", end=" + end + '}';
    }

    public boolean hasEnd() {
        // False for every state built from a begin date alone, because those constructors pass
        // null as the end.
        return end != null;
    }

    public abstract String getStateName();

    public abstract TicketHeader3 buildHeader(final TicketStateId stateId);

    public abstract TicketHeaderLayout buildHeaderLayout(final TicketHeader2 headers);

    public abstract ColoredLabel buildListItem(final Context context);

    public abstract boolean matchesMeta(final BaseTicketMeta metaData);
}
