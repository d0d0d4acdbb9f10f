/*
 * Runs after SeasonTicketAdapter has fetched the product for a tapped season ticket row. It opens
 * StorableProductFragment with the product, the ticket's config and its guid as arguments, so the
 * stored ticket can be shown with its product. A failed fetch shows an error dialog built from the
 * adapter's context.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.seasonticket.SeasonTicket;
import de.rendavia.mticket.peer.product.ProductPeerCallback;
import de.rendavia.mticket.request.HttpResponseStatus;

class ProductOpenCallback implements ProductPeerCallback {
    final SeasonTicketAdapter adapter;
    final SeasonTicket seasonTicket;

    ProductOpenCallback(final SeasonTicketAdapter adapter, final SeasonTicket seasonTicket) {
        this.adapter = adapter;
        this.seasonTicket = seasonTicket;
    }

    @Override
    public void onResult(final Object obj) {
        Product product = (Product) obj;
        Bundle bundle = new Bundle();
        bundle.putParcelable(StorableProductFragment.productArgument, product);
        // The config and the guid identify which stored season ticket the product screen belongs
        // to.
        bundle.putParcelable(StorableProductFragment.seasonTicketConfigArgument, seasonTicket.getConfig());
        bundle.putString(StorableProductFragment.guidArgument, seasonTicket.getGuid());
        final Fragment fragment = new StorableProductFragment();
        fragment.setArguments(bundle);
        // The new screen is shown through the fragment manager of the fragment that owns the
        // adapter, under the tag "ProductFragment".
        adapter.fragment.getEosFragmentManager().showFragment(fragment, null, 0, null, true, "ProductFragment", -1);
    }

    @Override
    public void onError(final HttpResponseStatus status) {
        ErrorDialogs.buildErrorDialog(adapter.context, status).create().show();
    }
}
