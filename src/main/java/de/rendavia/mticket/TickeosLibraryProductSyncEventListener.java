/*
 * Callbacks at the end of a product sync: one for success, one carrying the failure's error code.
 */
package de.rendavia.mticket;

/**
 * Notified when a product (manifest) sync ends.
 */
public interface TickeosLibraryProductSyncEventListener {

    void onProductSyncFinished();

    /**
     * @param errorCode HTTP status code of the failure
     */
    void onProductSyncFailed(int errorCode);
}
