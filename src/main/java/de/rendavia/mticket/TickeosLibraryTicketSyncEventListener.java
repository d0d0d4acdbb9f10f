/*
 * Callbacks of the ticket sync and of the ticket meta downloads. The sync reports whether tickets
 * changed. The meta download reports its expected count, the finished ids, failures with the
 * failed ids, and a stop.
 */
package de.rendavia.mticket;

import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

/**
 * Notified of the ticket sync and its ticket meta downloads.
 */
public interface TickeosLibraryTicketSyncEventListener {

    /**
     * @param changed whether tickets were added or changed
     */
    void onTicketSyncFinished(boolean changed);

    void onTicketSyncFailed(HttpResponseStatus status);

    /**
     * @param ticketCount number of tickets to download, -1 if unknown
     */
    void onTicketMetaDownloadStarted(int ticketCount);

    void onTicketMetaDownloadFinished(List<String> purchaseIds);

    void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> failedIds);

    void onTicketMetaDownloadStopped();
}
