package de.rendavia.mticket.buyticket.dashboard;

import de.rendavia.mticket.model.product.Product;

import java.util.List;

/**
 * Receives the products that LoadProductListTask resolved from their identifiers.
 */
public interface ProductListListener {

    /**
     * Called on the UI thread; the list is never null.
     */
    void onProductListLoaded(List<Product> products);
}
