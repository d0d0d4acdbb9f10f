package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.product.category_tree.CategoryNode;

import java.util.List;

/**
 * Receives the category tree that CategoryTreeLoadTask built from the stored catalog.
 */
public interface ProductListCallback {

    /**
     * Called on the UI thread before the tree is loaded in the background.
     */
    void onSyncStarted();

    /**
     * Called on the UI thread; the list is never null and must not be modified.
     */
    void onProductsLoaded(List<CategoryNode> categories);
}
