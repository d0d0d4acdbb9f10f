/*
 * Callbacks for the three results of a message download: new data, failure, or nothing changed.
 */
package de.rendavia.mticket;

/**
 * Notified when the server messages have been downloaded with the manifest.
 */
public interface MessageDownloadListener {

    void onMessageDownloadSuccessful();

    void onMessageDownloadFailed();

    void onMessageDownloadNoChanges();
}
