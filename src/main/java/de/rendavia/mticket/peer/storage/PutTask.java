/*
 * Request task for the single-item PUT; success calls the outer callback's onSaved, and errors go
 * to the RequestCallback handed to super.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class PutTask extends RequestTask {

    final PutItemCallback parent;

    PutTask(PutItemCallback parent, RequestCallback callback) {
        super(callback);
        this.parent = parent;
    }

    @Override
    protected void onSuccess(Object result) {
        parent.callback.onSaved();
    }
}
