package de.rendavia.mticket.model.ticket;

/**
 * Image column drawn by an accelerator view.
 */
public class TicketHeaderAcceleratorContent extends TicketHeaderImageContent {
}
