package de.rendavia.mticket.ticket;

/**
 * Told about the transfer (download) of a ticket to this device.
 */
public interface TicketActions {

    /**
     * The transfer request is about to be sent.
     */
    void showTransferInProgress();

    /**
     * The transfer has ended.
     *
     * @param result the server's status on success, else null
     * @param error  the error message on failure, else null
     */
    void showTransferResult(String result, String error);

}
