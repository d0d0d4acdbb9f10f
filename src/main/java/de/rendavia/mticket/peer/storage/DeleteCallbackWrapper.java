/*
 * Chains a server delete after a local one: when the wrapped local delete reports success, a
 * delete request for the item's key is sent to the named storage, and only when that request
 * succeeds does the original callback get onDeleted with the local row count.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;

import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.storage.StorageDeleteRequest;

class DeleteCallbackWrapper implements DeleteStorageCallback {

    final Context context;
    final String storageName;
    final StorageItem item;
    final DeleteStorageCallback callback;

    DeleteCallbackWrapper(StorageRepository repository,
                          Context context,
                          String storageName,
                          StorageItem item,
                          DeleteStorageCallback callback) {
        this.context = context;
        this.storageName = storageName;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onDeleted(int deletedRows) {
        StorageDeleteRequest request = new StorageDeleteRequest(context, storageName, item.getKey());
        // Request errors go straight to the original callback's onError, while the local row count
        // travels with the task so it can be reported on success.
        new DeleteTask(this, callback::onError, deletedRows).execute(request);
    }

    @Override
    public void onError(HttpResponseStatus httpResponseStatus) {
        callback.onError(httpResponseStatus);
    }
}
