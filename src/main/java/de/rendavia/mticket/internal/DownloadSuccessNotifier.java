/*
 * A Runnable that tells every registered message download listener of a successful download;
 * ProductSyncResultReceiver posts it with a 100 ms delay.
 */
package de.rendavia.mticket.internal;

import de.rendavia.mticket.MessageDownloadListener;

class DownloadSuccessNotifier implements Runnable {
    @Override
    public void run() {
        for (MessageDownloadListener messageDownloadListener : TickeosLibraryInternal.messageDownloadListeners) {
            messageDownloadListener.onMessageDownloadSuccessful();
        }
    }
}
