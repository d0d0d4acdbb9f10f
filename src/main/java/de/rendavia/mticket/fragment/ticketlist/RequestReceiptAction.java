/*
 * Menu entry that opens the receipt screen for a ticket's purchase through the navigator.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.DialogInterface;

import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

class RequestReceiptAction extends ChoiceItem {
    final BaseTicketMeta ticketMeta;
    final TicketActionListener navigator;

    RequestReceiptAction(CharSequence title, BaseTicketMeta ticketMeta, TicketActionListener navigator) {
        super(title);
        this.ticketMeta = ticketMeta;
        this.navigator = navigator;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // The purchase id keys the receipt; bindTicketRow adds this entry only when that id is
        // non-null and the active backend supports receipts.
        ReceiptFragment receiptFragment = new ReceiptFragment(ticketMeta.getPurchaseId());
        navigator.openReceiptFragment(receiptFragment);
    }
}
