/*
 * Result receiver for the favorite save dialog; both methods have empty bodies, so a save or a
 * cancel triggers nothing further.
 */
package de.rendavia.mticket.fragment.ticketlist;

import de.rendavia.mticket.buyticket.product.FavoriteSaveCallback;

class FavoriteProductCallback implements FavoriteSaveCallback {

    FavoriteProductCallback(AddFavoriteProductAction addFavoriteProductAction) {
    }

    @Override
    public void onSaveResult(Integer id) {
    }

    @Override
    public void onCancelled() {
    }
}
