package de.rendavia.mticket.buyticket.productlist;

/**
 * Marks the fragment that ProductListAdapter tells of category navigation; the adapter hands it
 * to the ProductListFragment.
 */
public interface CategoryCallback {
}
