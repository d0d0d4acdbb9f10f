/*
 * Callback for saving storage items: onSaved on success, or onRejected with what was not saved and
 * the server's or database's cause.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Told whether storage items were saved.
 *
 * @param <T> what is rejected: an item, a list of items or the items by storage name
 */
public interface SaveStorageCallback<T> {

    void onSaved();

    /**
     * @param rejected  what was not saved
     * @param status    the server's answer, or null when the local database refused
     * @param errorCode the reason, or null
     */
    void onRejected(T rejected, HttpResponseStatus status, String errorCode);

}
