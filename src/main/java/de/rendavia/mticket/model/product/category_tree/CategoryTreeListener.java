package de.rendavia.mticket.model.product.category_tree;

import java.util.List;

/**
 * Receives the category tree that CategoryTreeLoader read from the stored catalog.
 */
public interface CategoryTreeListener {

    /**
     * Called on the main thread; the list is never null.
     */
    void onCategoriesLoaded(List<CategoryNode> categories);
}
