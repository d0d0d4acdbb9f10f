package de.rendavia.mticket.buyticket.productlist;

/**
 * Marks the fragment that hosts a ProductListAdapter2; the adapter opens products from the
 * ProductListFragment.
 */
public interface ProductListHost {
}
