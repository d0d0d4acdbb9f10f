package de.rendavia.mticket.buyticket.dashboard;

/**
 * Marks the receiver of LoadTicketsTask; the task hands its result to the DashboardFragment.
 */
public interface TicketListListener {
}
