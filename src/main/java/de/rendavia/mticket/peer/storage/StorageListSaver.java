/*
 * Runs after a storage was saved locally and then PUTs the whole storage to the server, reporting
 * that request's outcome to the wrapped callback. A failed request is logged with its status code
 * and rejects every item of the storage, with the exception message as error code.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;

import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.storage.StoragePutRequest;
import de.rendavia.mticket.request.storage.StoragePutRequestBody;
import de.rendavia.mticket.common.LogCat;

import java.util.List;

class StorageListSaver implements SaveStorageCallback {

    final Storage storage;
    final Context context;
    final SaveStorageCallback callback;

    StorageListSaver(StorageRepository repository,
                     Storage storage,
                     Context context,
                     SaveStorageCallback callback) {
        this.storage = storage;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onRejected(Object t, HttpResponseStatus httpResponseStatus, String errorCode) {
        // t must be a List here or the cast throws ClassCastException; the element type is not
        // checked at this point.
        List<StorageItem> storageItems = (List<StorageItem>) t;
        callback.onRejected(storageItems, httpResponseStatus, errorCode);
    }

    @Override
    public void onSaved() {
        StoragePutRequestBody body = new StoragePutRequestBody(storage);
        StoragePutRequest request = new StoragePutRequest(context, body);
        // The lambda is the error path; it closes over callback and storage so the rejection can
        // list all items that were sent.
        new SaveListTask(this, httpResponseStatus -> notifyRejected(callback, storage, httpResponseStatus)).execute(request);
    }

    private static void notifyRejected(SaveStorageCallback callback, Storage storage, HttpResponseStatus httpResponseStatus) {
        LogCat.e("StorageRepository",
                new StringBuilder("Storage PUT Request in save storage: ")
                        .append(httpResponseStatus.getStatusCode()).toString());
        callback.onRejected(storage.getStorageItems(), httpResponseStatus, httpResponseStatus.getExceptionMessage());
    }
}
