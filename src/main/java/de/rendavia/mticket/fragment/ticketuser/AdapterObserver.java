/*
 * Refreshes the owning list fragment's progress bar from the adapter's loading flag whenever the
 * adapter reports a data change.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.database.DataSetObserver;

class AdapterObserver extends DataSetObserver {

    final TicketUserListFragment fragment;

    AdapterObserver(final TicketUserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        fragment.updateProgressBar(fragment.adapter.isLoading(), "");
    }
}
