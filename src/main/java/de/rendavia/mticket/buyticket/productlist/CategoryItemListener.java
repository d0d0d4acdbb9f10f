package de.rendavia.mticket.buyticket.productlist;

/**
 * Marks the click target of the category and product rows; the row listeners hand the clicked
 * node to the ProductListAdapter.
 */
public interface CategoryItemListener {
}
