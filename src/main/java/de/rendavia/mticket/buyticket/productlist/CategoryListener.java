package de.rendavia.mticket.buyticket.productlist;

/**
 * Marks a screen that navigates the category tree (ProductListFragment).
 */
public interface CategoryListener {
}
