package de.rendavia.mticket.buyticket.dashboard;

/**
 * Marks the receiver of HasValidTicketTask; the task hands its result to the DashboardFragment.
 */
public interface DashboardCallbacks {
}
