/*
 * Callbacks of ticket template downloads, each named by its purchase id, plus one call when all
 * downloads have finished.
 */
package de.rendavia.mticket;

/**
 * Notified of the ticket template downloads.
 */
public interface TickeosLibraryTicketDownloadEventListener {

    void onTicketDownloadStarted(String purchaseId);

    void onTicketDownloadFinished(String purchaseId);

    void onAllTicketDownloadsFinished();

    /**
     * @param errorCode HTTP status code of the failure
     */
    void onTicketDownloadFailed(String purchaseId, int errorCode);
}
