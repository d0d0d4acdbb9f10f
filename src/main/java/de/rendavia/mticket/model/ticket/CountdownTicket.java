package de.rendavia.mticket.model.ticket;

/**
 * Header column counting down to the end of the current ticket state.
 */
public class CountdownTicket extends TicketTimingInfo {
}
