/*
 * Handles the answer to a customer storage delete started from SeasonTicketAdapter. The ticket is
 * removed from the adapter's list only when the result is 1; the list is refreshed either way. A
 * failed request shows an error dialog.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.peer.storage.DeleteStorageCallback;
import de.rendavia.mticket.request.HttpResponseStatus;

import de.rendavia.mticket.model.seasonticket.SeasonTicket;

class SeasonTicketDeleteCallback implements DeleteStorageCallback {

    final SeasonTicketAdapter adapter;
    final SeasonTicket seasonTicket;

    SeasonTicketDeleteCallback(final SeasonTicketAdapter adapter, final SeasonTicket seasonTicket) {
        this.adapter = adapter;
        this.seasonTicket = seasonTicket;
    }

    @Override
    public void onDeleted(final int result) {
        if (result == 1) {
            // Removes the entry equal to the ticket captured when the delete started.
            adapter.seasonTickets.remove(seasonTicket);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(final HttpResponseStatus status) {
        ErrorDialogs.buildErrorDialog(adapter.context, status).create().show();
    }
}
