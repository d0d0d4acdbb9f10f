/*
 * Records a tracking event for the buy-ticket button, then opens a product list through the
 * owner's fragment manager. Which product list opens depends on the active backend: the paged
 * product list when its pager is enabled, the plain product list otherwise. Both branches put
 * origin "direct" into the new fragment's arguments and add it under a tag that matches its class
 * name.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.View;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

class BuyTicketClickListener implements View.OnClickListener {
    final TicketListPagerFragment owner;

    BuyTicketClickListener(final TicketListPagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        TrackingManager.getTracker().trackButtonEvent(owner.getString(R.string.tickeos_tracking_ticket_list_button_buy_ticket));
        // The backend is read on each click rather than stored, so a change of active backend
        // takes effect on the next click.
        if (BackendRegistry.getActiveBackend().isProductListPagerEnabled()) {
            BaseFragment productListPagerFragment = new ProductListPagerFragment();
            productListPagerFragment.initArguments().putString("origin", "direct");
            owner.getEosFragmentManager().addFragment(productListPagerFragment, null, 0, null, true, "ProductListPagerFragment", -1);
        } else {
            BaseFragment productListPagerFragment = new ProductListFragment();
            productListPagerFragment.initArguments().putString("origin", "direct");
            owner.getEosFragmentManager().addFragment(productListPagerFragment, null, 0, null, true, "ProductListFragment", -1);
        }
    }
}
