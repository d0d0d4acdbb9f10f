package de.rendavia.mticket.fragment.ticketlist;

/**
 * Marks the owner of the credit rows; a row's click hands its product to the CreditAdapter.
 */
interface CreditHost {
}
