/*
 * Error callback for ticket meta downloads: it logs the status, then shows the server message, or
 * else the exception message, as the transfer result. When the status has neither, nothing is
 * shown.
 */
package de.rendavia.mticket.internal;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.ticket.TicketActions;

class TicketErrorCallback implements RequestCallback {
    final TicketActions ticketCallback;

    TicketErrorCallback(TicketActions ticketCallback) {
        this.ticketCallback = ticketCallback;
    }

    @Override
    public void onError(HttpResponseStatus status) {
        LogCat.w("TickeosLibraryInternal", "onErrorOccured status="+status);
        if (status.getServerMessage() != null) {
            ticketCallback.showTransferResult(null, status.getServerMessage());
        } else if (status.hasException()) {
            ticketCallback.showTransferResult(null, status.getExceptionMessage());
        }
    }
}
