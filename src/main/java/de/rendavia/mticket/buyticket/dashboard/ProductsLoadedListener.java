package de.rendavia.mticket.buyticket.dashboard;

/**
 * Marks the receiver of LoadProductsTask; the task hands its result to the DashboardFragment.
 */
public interface ProductsLoadedListener {
}
