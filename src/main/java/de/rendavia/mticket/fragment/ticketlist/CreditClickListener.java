/*
 * Opens a credit row's product through the adapter's selectProduct. The product is read from the
 * view holder at click time, so a recycled holder opens the product it currently shows. The host
 * must be a CreditAdapter.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.View;

class CreditClickListener implements View.OnClickListener {

    final CreditHost target;
    final CreditAdapter.CreditViewHolder viewHolder;

    CreditClickListener(CreditAdapter.CreditViewHolder viewHolder, CreditHost target) {
        this.viewHolder = viewHolder;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        ((CreditAdapter) this.target).selectProduct(this.viewHolder.product);
    }
}
