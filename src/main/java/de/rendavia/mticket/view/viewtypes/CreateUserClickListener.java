/*
 * A dialog button listener that, when pressed, hands the stored field type and ticket user to
 * TicketUserViewType.launchCreateUser; it does not check which button was pressed.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

import de.rendavia.mticket.model.ticketuser.TicketUser;

/**
 * "Create" of the unknown-user dialog: opens the ticket user editor for the user.
 */
class CreateUserClickListener implements DialogInterface.OnClickListener {

    private final TicketUserViewType owner;
    private final TicketUser user;

    CreateUserClickListener(TicketUserViewType owner, TicketUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TicketUserViewType.launchCreateUser(owner, user);
    }
}
