/*
 * Receives the product list from ProductListLoader and appends it to the fragment's shared
 * products list, then refreshes the adapter so the row summaries and click handlers are rebuilt.
 * On failure it only shows an error dialog for the HTTP status.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.peer.product.ProductPeerCallback;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

class ProductItemsCallback implements ProductPeerCallback {
    final SeasonTicketManagementFragment fragment;

    ProductItemsCallback(final SeasonTicketManagementFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(final Object obj) {
        List<Product> products = (List<Product>) obj;
        // Appends without clearing; SeasonTicketManagementFragment.onStart clears the list before
        // starting this load and the catalog load, and both add to it.
        fragment.products.addAll(products);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(final HttpResponseStatus status) {
        ErrorDialogs.buildErrorDialog(fragment.getContext(), status).create().show();
    }
}
