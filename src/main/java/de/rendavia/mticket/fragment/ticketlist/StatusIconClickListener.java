/*
 * Tap handler for the row's status icon area that opens the same titled choice menu as a long
 * press on the row, with a cancel button.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.common.ChoiceDialogs;
import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import app.galtador.ui.R;

import java.util.ArrayList;

class StatusIconClickListener implements View.OnClickListener {
    final Context context;
    final ArrayList<ChoiceItem> options;
    final BaseTicketMeta ticketMeta;

    StatusIconClickListener(Context context, ArrayList<ChoiceItem> options, BaseTicketMeta ticketMeta) {
        super();
        this.context = context;
        this.options = options;
        this.ticketMeta = ticketMeta;
    }

    @Override
    public void onClick(View v) {
        // bindTicketRow sets this listener only when the options hold more than the show-ticket
        // entry, so the dialog opens with at least one entry.
        ChoiceDialogs.buildChoiceDialog(context, options).setNegativeButton(R.string.dialog_cancel, null).setTitle(ticketMeta.getTitle()).show();
    }
}
