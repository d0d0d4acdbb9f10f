/*
 * Handles clicks on personal top seller rows drawn by renderTopSellers. It records a list item
 * tracking event and checks the action string of the item's ticket action. A native top seller
 * action opens a ProductFragment, and an external one opens an ExternalProductFragment through the
 * fragment manager. Both branches report "personal_topseller" as origin first, and any other
 * action only records tracking.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.model.product.PersonalTopSellerItem;
import de.rendavia.mticket.model.ticket.action.ProductTicketAction;
import de.rendavia.mticket.model.ticket.action.TickeosTicketAction;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

class TopSellerClickListener implements View.OnClickListener {
    final DashboardFragment fragment;
    final PersonalTopSellerItem topSeller;

    TopSellerClickListener(DashboardFragment fragment, PersonalTopSellerItem topSeller) {
        this.fragment = fragment;
        this.topSeller = topSeller;
    }

    @Override
    public void onClick(View v) {
        TrackingManager.getTracker().trackListItemEvent(fragment.getString(R.string.tickeos_tracking_dashboard_listitem_personal_topseller), null);
        // This branch casts the ticket action to TickeosTicketAction, so its action string must
        // belong to that type.
        if (topSeller.getTicketAction().getAction().equals("PRODUCT_TICKEOS_PERSONAL_TOPSELLER")) {
            topSeller.getTicketAction().reportOrigin("personal_topseller");

            ProductFragment productFragment = new ProductFragment();
            productFragment.setTicketAction((TickeosTicketAction) topSeller.getTicketAction());

            fragment.openProductFragment(productFragment);
        } else if (topSeller.getTicketAction().getAction().equals("PRODUCT_EXTERNAL_PERSONAL_TOPSELLER")) {
            topSeller.getTicketAction().reportOrigin("personal_topseller");
            ExternalProductFragment externalProductFragment = new ExternalProductFragment();
            externalProductFragment.setTicketAction((ProductTicketAction) topSeller.getTicketAction());

            fragment.getEosFragmentManager()
                    .showFragment(externalProductFragment, null, 0, null, true, "ExternalProductFragment", -1);
        }
    }
}
