/*
 * Request task for a storage PUT whose successful response is ignored. Failures still reach the
 * RequestCallback given to the constructor.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class StoragePutResponseHandler extends RequestTask {

    StoragePutResponseHandler(StorageRepository storageRepository, RequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    protected void onSuccess(Object response) {
        // do nothing
    }
}
