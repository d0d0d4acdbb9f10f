package de.rendavia.mticket.buyticket.productlist;

/**
 * Marks the receiver of ProductListLoadTask; the task hands the favourites to the
 * FavoriteListFragment.
 */
public interface ProductListListener {
}
