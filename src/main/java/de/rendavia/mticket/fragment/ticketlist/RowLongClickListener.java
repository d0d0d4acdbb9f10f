/*
 * Long-press handler that shows the ticket's choice menu built by bindTicketRow, titled with the
 * ticket name and with a cancel button.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.common.ChoiceDialogs;
import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import app.galtador.ui.R;

import java.util.ArrayList;

class RowLongClickListener implements View.OnLongClickListener {
    final Context context;
    /**
     * The same list is passed to the status icon listener of this row, so both open the same
     * entries.
     */
    final ArrayList<ChoiceItem> options;
    final BaseTicketMeta ticketMeta;

    RowLongClickListener(Context context, ArrayList<ChoiceItem> options, BaseTicketMeta ticketMeta) {
        super();
        this.context = context;
        this.options = options;
        this.ticketMeta = ticketMeta;
    }

    @Override
    public boolean onLongClick(View v) {
        ChoiceDialogs.buildChoiceDialog(context, options).setNegativeButton(R.string.dialog_cancel, null).setTitle(ticketMeta.getTitle()).show();
        // Returning true marks the long press as consumed, so no plain click follows it.
        return true;
    }
}
