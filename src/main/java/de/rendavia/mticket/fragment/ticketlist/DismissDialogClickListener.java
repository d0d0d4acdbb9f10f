/*
 * Dialog button handler that clears the owner's syncAfterBuy flag and then dismisses the dialog,
 * whichever button was pressed.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final TicketListPagerFragment owner;

    DismissDialogClickListener(final TicketListPagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.syncAfterBuy = false;
        dialog.dismiss();
    }
}
