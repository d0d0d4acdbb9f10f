/*
 * Opens the backend's purchase URL, taken from the owner's context, in a browser purchase fragment
 * titled with the product headline. The owner is registered as its target fragment, so the
 * purchase screen can report its result back to the ticket list.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.View;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.fragment.web.purchase.BrowserPurchaseFragment;

import app.galtador.ui.R;

class PurchaseClickListener implements View.OnClickListener {
    final TicketListPagerFragment owner;
    final Backend backend;

    PurchaseClickListener(final TicketListPagerFragment owner, final Backend backend) {
        this.owner = owner;
        this.backend = backend;
    }

    @Override
    public void onClick(final View v) {
        String url = backend.getPurchaseUrl(owner.getContext());
        String title = owner.getString(R.string.headline_product);
        final BrowserPurchaseFragment purchaseFragment = new BrowserPurchaseFragment(url, title);
        // target fragment to know the result and react accordingly
        purchaseFragment.setTargetFragment(owner, 7777);
        owner.mActivity.getEosFragmentManager().addFragment(purchaseFragment, null, 0, null, true, "BrowserPurchaseFragment", -1);
    }
}
