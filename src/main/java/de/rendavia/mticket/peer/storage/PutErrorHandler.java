/*
 * Handles a failed single-item PUT. A 404 falls back to building a storage holding just this item,
 * saving it locally through SaveStorageTask and then on the server through StorageListSaver, with
 * the outcome forwarded to the caller by PutResultForwarder; any other status rejects the item at
 * once.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestCallback;

import java.util.ArrayList;
import java.util.List;

class PutErrorHandler implements RequestCallback {

    final PutItemCallback parent;

    PutErrorHandler(PutItemCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(HttpResponseStatus httpResponseStatus) {
        LogCat.e("StorageRepository",
                new StringBuilder("Storage PUT Request in save storage item: ")
                        .append(httpResponseStatus.getStatusCode()).toString());
        if (httpResponseStatus.getStatusCode() == 404) {
            // the item's storage does not exist yet, so the whole storage is saved instead
            List<StorageItem> items = new ArrayList<>();
            items.add(parent.item);
            Storage storage = new Storage(parent.storageName, items);
            // The forwarder reaches the original item and caller through this handler and its
            // parent.
            PutResultForwarder forwarder = new PutResultForwarder(this);
            StorageListSaver saver = new StorageListSaver(parent.repository, storage, parent.context, forwarder);
            new StorageRepository.SaveStorageTask(storage, saver, parent.context).execute(new Void[0]);
        } else {
            // Other statuses reject the item with a null error code, since nothing is read from
            // the status beyond its code.
            parent.callback.onRejected(parent.item, httpResponseStatus, null);
        }
    }
}
