/*
 * Request task for a whole-storage PUT; on success it calls the saver's callback onSaved, ignoring
 * the response, and errors go to the callback handed to super.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class SaveListTask extends RequestTask {

    final StorageListSaver parent;

    SaveListTask(StorageListSaver parent, RequestCallback callback) {
        super(callback);
        this.parent = parent;
    }

    @Override
    protected void onSuccess(Object result) {
        parent.callback.onSaved();
    }
}
