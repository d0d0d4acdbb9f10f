package de.rendavia.mticket.buyticket.product;

/**
 * Marks the receiver of a personal top seller loaded by ProductDetailLoadTask; the task hands the
 * entry to the ProductFragment.
 */
public interface PersonalTopSellerCallback {
}
