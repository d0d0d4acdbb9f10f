/*
 * Request task for the server delete; success reports the row count captured at construction to
 * the wrapper's callback, while failures go to the RequestCallback handed to super.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class DeleteTask extends RequestTask {

    final DeleteCallbackWrapper parent;
    final int deletedCount;

    DeleteTask(DeleteCallbackWrapper parent, RequestCallback callback, int deletedCount) {
        super(callback);
        this.parent = parent;
        this.deletedCount = deletedCount;
    }

    @Override
    protected void onSuccess(Object result) {
        parent.callback.onDeleted(deletedCount);
    }
}
