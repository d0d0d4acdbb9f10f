/*
 * Menu entry that does what a plain tap on the row does, after first logging that the tap came
 * from the choice dialog.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.TicketActions;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

class ShowTicketAction extends ChoiceItem {
    final Context context;
    final BaseTicketMeta ticketMeta;
    /**
     * Passed on unchanged as the tracking label for handleRowClick.
     */
    final String validationInfo;
    final TicketActions ticketCallback;

    ShowTicketAction(CharSequence title, Context context, BaseTicketMeta ticketMeta, String validationInfo,
                     TicketActions ticketCallback) {
        super(title);
        this.context = context;
        this.ticketMeta = ticketMeta;
        this.validationInfo = validationInfo;
        this.ticketCallback = ticketCallback;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // A dialog-specific list item event is tracked first, then handleRowClick tracks
        // validationInfo too, so one pick records two events.
        TrackingManager.getTracker().trackListItemEvent(context.getString(R.string.tickeos_tracking_ticket_list_listitem_purchase_dialog), null);
        TicketRowBinder.handleRowClick(context, ticketMeta, validationInfo, ticketCallback);
    }
}
