/*
 * Handles the positive button of the delete-confirmation dialog: starts the background delete of
 * one favorite, removes it from the fragment's in-memory list, refreshes the adapter and saves the
 * resulting order.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.DialogInterface;

import de.rendavia.mticket.model.product.FavoriteItem;

class DeleteProductListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment fragment;
    final FavoriteItem product;

    DeleteProductListener(FavoriteListFragment fragment, FavoriteItem product) {
        this.fragment = fragment;
        this.product = product;
    }

    public void onClick(DialogInterface dialog, int which) {
        FavoriteListFragment.startDelete(this.fragment, this.product);
        this.fragment.products.remove(this.product);
        this.fragment.adapter.refresh();
        this.fragment.adapter.notifyDataSetChanged();
        // Runs after the removal and the adapter refresh, so the saved order no longer contains
        // the deleted item.
        this.fragment.persistOrder();
    }
}
