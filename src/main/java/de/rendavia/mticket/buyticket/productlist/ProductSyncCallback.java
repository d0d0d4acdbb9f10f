package de.rendavia.mticket.buyticket.productlist;

/**
 * Marks a screen that reloads its products after a product sync (ProductListFragment).
 */
public interface ProductSyncCallback {
}
