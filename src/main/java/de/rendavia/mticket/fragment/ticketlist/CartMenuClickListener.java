/*
 * Forwards a click on a menu item's view to the owner's options-item handler, so tapping the view
 * acts like selecting the stored menu item.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.MenuItem;
import android.view.View;

class CartMenuClickListener implements View.OnClickListener {
    final TicketListPagerFragment owner;
    final MenuItem item;

    CartMenuClickListener(final TicketListPagerFragment owner, final MenuItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        owner.onOptionsItemSelected(item);
    }

}
