/*
 * Menu entry that, when picked, opens the favorite save dialog. The dialog is prefilled from the
 * ticket's title, favorite next action and product identifier, and it reports back to a
 * FavoriteProductCallback.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.buyticket.product.FavoriteDialogs;
import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

class AddFavoriteProductAction extends ChoiceItem {
    final Context context;
    final BaseTicketMeta ticketMeta;

    AddFavoriteProductAction(CharSequence title, Context context, BaseTicketMeta ticketMeta) {
        super(title);
        this.context = context;
        this.ticketMeta = ticketMeta;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // The last dialog argument is passed as null, and the built dialog is shown at once.
        FavoriteDialogs.createSaveDialog(new FavoriteProductCallback(this), context, ticketMeta.getTitle(),
                ticketMeta.getFavoriteNextAction(), ticketMeta.getProductIdentifier(), null).show();
    }
}
