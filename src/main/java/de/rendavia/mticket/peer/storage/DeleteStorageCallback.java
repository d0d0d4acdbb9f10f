/*
 * Callback for deleting storage items: either the local count of deleted items or the server's
 * refusal status.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Told when storage items were deleted, or why the server refused.
 */
public interface DeleteStorageCallback {

    /**
     * @param deletedRows the number of items deleted locally
     */
    void onDeleted(int deletedRows);

    void onError(HttpResponseStatus status);

}
