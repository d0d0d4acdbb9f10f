/*
 * Opens the edit screen for one ticket user when the about icon on that user's row is tapped. It
 * does this by passing the user to the listener that is registered on the adapter.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.view.View;

import de.rendavia.mticket.model.ticketuser.TicketUser;

class AboutClickListener implements View.OnClickListener {
    final TicketUserListAdapter adapter;
    final TicketUser user;

    AboutClickListener(TicketUserListAdapter adapter, TicketUser user) {
        super();
        this.adapter = adapter;
        this.user = user;
    }

    /**
     * The adapter's about listener is cast to TicketUserListFragment, so a listener of any other
     * type makes this click throw a ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((TicketUserListFragment) adapter.aboutListener).editTicketUser(user);
    }
}
