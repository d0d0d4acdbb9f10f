package de.rendavia.mticket.buyticket.productlist;

/**
 * Marks the fragment that hosts a ProductListAdapter; the adapter opens products from the
 * ProductListFragment.
 */
public interface ProductListHost {
}
