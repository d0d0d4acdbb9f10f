/*
 * Waits for the catalog request started by RemoteProductSource.fetchProduct and lets the shared
 * handleResponse cache the catalog or report the error. On success it looks up one product in the
 * freshly cached catalog and hands it to the caller's callback, which gets null when the catalog
 * lacks that identifier.
 */
package de.rendavia.mticket.peer.product;

import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.request.product.ProductCatalog;

import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

class ProductCallback implements RequestExecutor.ResultListener<ProductCatalog> {

    final RemoteProductSource outer;
    final ProductPeerCallback<Product> callback;
    final ProductIdentifier productIdentifier;

    ProductCallback(RemoteProductSource outer,
            ProductPeerCallback<Product> callback,
            ProductIdentifier productIdentifier) {
        this.outer = outer;
        this.callback = callback;
        this.productIdentifier = productIdentifier;
    }

    @Override
    public void onResult(final ResponseWrapper<ProductCatalog> response) {
        if (RemoteProductSource.handleResponse(outer, response, callback)) {
            callback.onResult(outer.findCached(productIdentifier));
        }
    }

    @Override
    public void onAuthRequired() {

    }

}
