/*
 * Dialog button handler that closes the ticket activity; the expired-template dialog uses it so
 * confirming leaves the ticket screen.
 */
package de.rendavia.mticket.ticket;

import android.content.DialogInterface;

class ActivityFinishListener implements DialogInterface.OnClickListener {

    final TickeosTicketActivity activity;

    ActivityFinishListener(final TickeosTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }

}
