/*
 * Runs after the local save of one storage item: onSaved sends a PUT of the item's key and value
 * to the named storage, PutTask reports success to the caller, and PutErrorHandler takes over on
 * request errors. Rejections from the local save are passed through unchanged to the caller.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;

import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.storage.StorageItemPutRequestBody;
import de.rendavia.mticket.request.storage.StoragePutRequest;

class PutItemCallback implements SaveStorageCallback {

    final StorageRepository repository;
    final StorageItem item;
    final Context context;
    final String storageName;
    final SaveStorageCallback callback;

    PutItemCallback(StorageRepository repository,
                    StorageItem item,
                    Context context,
                    String storageName,
                    SaveStorageCallback callback) {
        this.repository = repository;
        this.item = item;
        this.context = context;
        this.storageName = storageName;
        this.callback = callback;
    }

    @Override
    public void onRejected(Object t, HttpResponseStatus httpResponseStatus, String errorCode) {
        // t must be a StorageItem on this path; any other type throws ClassCastException.
        StorageItem storageItem = (StorageItem) t;
        callback.onRejected(storageItem, httpResponseStatus, errorCode);
    }

    @Override
    public void onSaved() {
        StorageItemPutRequestBody body = new StorageItemPutRequestBody(item.getKey(), item.getValue());
        StoragePutRequest request = new StoragePutRequest(context,
                body,
                storageName,
                item.getKey());
        // Passing this gives both PutTask and PutErrorHandler access to the item, context, storage
        // name and outer callback.
        new PutTask(this, new PutErrorHandler(this)).execute(request);
    }
}
