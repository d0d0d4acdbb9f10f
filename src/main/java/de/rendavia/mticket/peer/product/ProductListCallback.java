/*
 * Receives the catalog request started by RemoteProductSource.fetchProducts. handleResponse caches
 * the catalog or reports the error to the callback, and the whole catalog is passed on only on
 * success.
 */
package de.rendavia.mticket.peer.product;

import de.rendavia.mticket.request.product.ProductCatalog;

import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

class ProductListCallback implements RequestExecutor.ResultListener<ProductCatalog> {

    final RemoteProductSource outer;
    final ProductPeerCallback<ProductCatalog> callback;

    ProductListCallback(
            final RemoteProductSource outer,
            final ProductPeerCallback<ProductCatalog> callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onResult(final ResponseWrapper<ProductCatalog> response) {
        if (RemoteProductSource.handleResponse(outer, response, callback)) {
            // Reads the static cache that handleResponse has just filled, so this caller gets the
            // same object that later cache hits return.
            callback.onResult(RemoteProductSource.cachedResponse);
        }
    }

    @Override
    public void onAuthRequired() {

    }

}
