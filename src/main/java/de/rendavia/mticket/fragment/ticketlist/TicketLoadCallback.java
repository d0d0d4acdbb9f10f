package de.rendavia.mticket.fragment.ticketlist;

/**
 * Marks the receiver of {@link TicketLoadTask}; the task hands its result to the
 * TicketListFragment.
 */
public interface TicketLoadCallback {
}
