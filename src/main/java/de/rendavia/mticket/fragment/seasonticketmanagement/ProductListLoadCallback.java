/*
 * Receives the product catalog fetched by RemoteProductSource in
 * SeasonTicketManagementFragment.onStart. On success it stores the catalog, appends its products
 * to the shared list, hides the progress bar and enables the navigation action. On error the
 * action stays disabled and an error dialog is shown.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.peer.product.ProductPeerCallback;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.product.ProductCatalog;

class ProductListLoadCallback implements ProductPeerCallback {
    final SeasonTicketManagementFragment fragment;

    ProductListLoadCallback(final SeasonTicketManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final Object object) {
        ProductCatalog productCatalog = (ProductCatalog) object;
        // Setting productList stops onStart from fetching the catalog again, and onClick passes it
        // to ProductListFragment.
        fragment.productList = productCatalog;
        fragment.products.addAll(productCatalog.getProducts());
        fragment.adapter.notifyDataSetChanged();
        fragment.updateProgressBar(false, "");
        // The add action is enabled only after a catalog exists, because onClick needs
        // productList.
        fragment.getNavigationController().setActionEnabled(true);
    }

    @Override
    public void onError(final HttpResponseStatus status) {
        fragment.updateProgressBar(false, "");
        fragment.getNavigationController().setActionEnabled(false);
        ErrorDialogs.buildErrorDialog(fragment.getContext(), status).create().show();
    }
}
