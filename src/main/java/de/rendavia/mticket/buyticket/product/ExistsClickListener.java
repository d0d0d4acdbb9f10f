/*
 * Positive-button handler for the name-exists dialog. It reopens the favorite save dialog with the
 * same callback, context, product data and name, which prefills the name field. It stores each
 * argument createSaveDialog needs and passes them on unchanged.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.model.ProductDescription;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.action.TicketAction;

class ExistsClickListener implements DialogInterface.OnClickListener {
    final FavoriteSaveCallback listener;
    final Context context;
    final String name;
    final TicketAction action;
    final ProductIdentifier productIdentifier;
    final ProductDescription ticketInfo;

    ExistsClickListener(FavoriteSaveCallback listener,
                        Context context,
                        String name,
                        TicketAction action,
                        ProductIdentifier productIdentifier,
                        ProductDescription ticketInfo) {
        this.listener = listener;
        this.context = context;
        this.name = name;
        this.action = action;
        this.productIdentifier = productIdentifier;
        this.ticketInfo = ticketInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // createSaveDialog returns a builder, so show() builds and displays a new dialog on each
        // click.
        FavoriteDialogs.createSaveDialog(listener, context, name, action, productIdentifier,
                ticketInfo).show();
    }
}
