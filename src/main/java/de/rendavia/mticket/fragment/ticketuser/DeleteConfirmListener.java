/*
 * Handles the positive button of the delete dialog. It deletes the edit fragment's current ticket
 * user from the database, then closes the edit screen by popping the back stack.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.content.DialogInterface;

import de.rendavia.mticket.model.ticketuser.TicketUser;

import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TicketUserEditFragment fragment;

    DeleteConfirmListener(TicketUserEditFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TicketUser user = fragment.ticketUser;
        // This adapter wraps a new empty list, so removeUser finds no list entry and only its
        // database delete through the peer takes effect.
        TicketUserListAdapter adapter = new TicketUserListAdapter(fragment.getActivity(), new ArrayList<>());
        adapter.removeUser(user);
        fragment.getFragmentManager().popBackStack();
    }
}
