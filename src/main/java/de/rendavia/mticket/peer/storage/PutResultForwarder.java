/*
 * Reports the outcome of the 404 fallback save to the caller of the original single-item save;
 * rejections name that original item instead of the list the saver passes as t.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.request.HttpResponseStatus;

class PutResultForwarder implements SaveStorageCallback {
    final PutErrorHandler parent;

    PutResultForwarder(PutErrorHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSaved() {
        parent.parent.callback.onSaved();
    }

    @Override
    public void onRejected(Object t, HttpResponseStatus httpResponseStatus, String errorCode) {
        parent.parent.callback.onRejected(parent.parent.item, httpResponseStatus, errorCode);
    }
}
