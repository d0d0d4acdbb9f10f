package de.rendavia.mticket.services.widget;

import de.rendavia.mticket.model.product.Product;

import java.util.List;

/**
 * Receives the top-seller products that {@link TopSellerAsyncTask} loaded, on the main thread.
 */
public interface TopSellerCallback {

    /**
     * @param products the top sellers in catalog order; never null, possibly empty
     */
    void onTopSellerLoaded(List<Product> products);
}
