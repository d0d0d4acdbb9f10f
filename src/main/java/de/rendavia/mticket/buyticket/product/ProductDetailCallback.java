package de.rendavia.mticket.buyticket.product;

/**
 * Marks the receiver of ProductDetailLoadTask; the task hands its result to the ProductFragment.
 */
public interface ProductDetailCallback {
}
