/*
 * Serves the product catalog from an in-memory cache held in static fields that every instance
 * shares. fetchProducts and fetchProduct answer at once when a catalog is cached and still fresh.
 * Otherwise they run a ProductSearchRequest whose listener passes through handleResponse, which
 * stores the catalog and its time on HTTP 200 and reports an error to the callback on any other
 * outcome.
 */
package de.rendavia.mticket.peer.product;

import android.content.Context;

import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.request.product.ProductSearchRequest;

import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

import java.util.Date;

public class RemoteProductSource {

    private static Date cachedAt;
    static ProductCatalog cachedResponse;
    private Context context;

    public RemoteProductSource(final Context mContext) {
        this.context = mContext;
    }

    /**
     * Returns true only after caching a 200 response and never calls onResult itself, so the
     * listener must deliver the result. A missing HTTP response is reported as status -1; any
     * other status code is passed to onError.
     */
    static boolean handleResponse(RemoteProductSource source, ResponseWrapper response, ProductPeerCallback callback) {
        final BaseHttpResponse httpResponse = response.getResponse();

        if (httpResponse != null) {
            if (response.getResponse().getStatus().getStatusCode() == 200) {
                final ProductCatalog catalog = (ProductCatalog) response.getResult();

                cachedAt = new Date();
                cachedResponse = catalog;
                return true;

            } else {
                callback.onError(response.getResponse().getStatus());
            }
        } else {
            callback.onError(new HttpResponseStatus(-1));
        }

        return false;
    }

    public void fetchProducts(final ProductPeerCallback<ProductCatalog> callback) {
        if (cachedResponse == null || !isCacheValid()) {
            executeRequest(new ProductListCallback(this, callback));
            return;
        }

        callback.onResult(cachedResponse);
    }

    public void fetchProduct(final ProductIdentifier productIdentifier,
            final ProductPeerCallback<Product> callback) {
        // A stale or empty cache triggers a full catalog request, after which ProductCallback
        // picks the product out of the new cache.
        if (cachedResponse == null || !isCacheValid()) {
            executeRequest(new ProductCallback(this, callback, productIdentifier));
            return;
        }

        callback.onResult(findCached(productIdentifier));
    }

    private void executeRequest(RequestExecutor.ResultListener<ProductCatalog> listener) {
        new RequestExecutor<ProductCatalog>(listener).execute(new ProductSearchRequest(context));
    }

    // the cached catalog stays valid for ten minutes
    private static boolean isCacheValid() {
        // For example, a catalog cached at time t stays valid until just before t + 600000 ms;
        // without cachedAt the cache is never valid.
        return cachedAt != null && cachedAt.getTime() + 600000L > System.currentTimeMillis();
    }

    /**
     * Scans linearly, comparing identifiers with equals, and returns null when no product matches.
     * cachedResponse must be set before this is called.
     */
    Product findCached(final ProductIdentifier productIdentifier) {
        for (final Product product : cachedResponse.getProducts()) {
            if (product.getProductIdentifier().equals(productIdentifier)) {
                return product;
            }
        }

        return null;
    }

}
