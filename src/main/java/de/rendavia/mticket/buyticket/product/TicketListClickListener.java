/*
 * Dialog button handler that opens the ticket list. It first tries an intent for the active
 * backend's ticket list. If that cannot be started, it pops back to a TicketListFragment target.
 * Otherwise it makes a new ticket list pager, opened on the valid tab, the root fragment.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.rendavia.mticket.FragmentNavigator;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.fragment.ticketlist.TicketListFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.internal.TickeosLibraryInternal;

class TicketListClickListener implements DialogInterface.OnClickListener {
    final ProductFragment fragment;

    TicketListClickListener(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intentTicketList = TickeosLibraryInternal.getBundleIntent("de.rendavia.mticket.TickeosLibrary.TICKETLIST."
                + BackendRegistry.getActiveBackend().getBackendKey());

        // The in-app fallback runs only when startActivitySafe reports false.
        if (!ProductFragment.startActivitySafe(fragment, intentTicketList)) {
            if (fragment.getTargetFragment() instanceof TicketListFragment) {
                // Popping the back stack returns to the existing list instead of adding a second
                // one.
                fragment.getEosFragmentManager().popBackStack();
            } else {
                FragmentNavigator navigator = fragment.getEosFragmentManager();
                Bundle args = new Bundle();
                args.putInt("de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB", TicketListTabId.VALID.toInt());
                navigator.setRootFragment(new TicketListPagerFragment(), args, true, "TicketListPagerFragment");
            }
        }
    }
}
