/*
 * Handles the response to the single ticket meta request started by downloadTicketMeta. On success
 * it stores the returned metas, deletes ticket rows for the requested meta's purchase id, and
 * refreshes ticket products. It then signals the sync and download listeners and reports the
 * status to ticketCallback. Errors in the result, and results that are neither success nor error,
 * reach ticketCallback as a message instead.
 */
package de.rendavia.mticket.internal;

import android.content.Context;

import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketMetaResult;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.peer.ticket.TicketPeer;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.ticket.TicketActions;

import app.galtador.ui.R;

import java.util.ArrayList;

class TicketMetaDownloadRequest extends RequestTask {
    final Context context;
    final BaseTicketMeta ticketMeta;
    final TicketActions ticketCallback;

    TicketMetaDownloadRequest(RequestCallback onError,
            Context context,
            BaseTicketMeta ticketMeta,
            TicketActions ticketCallback) {
        super(onError);
        this.context = context;
        this.ticketMeta = ticketMeta;
        this.ticketCallback = ticketCallback;
    }

    @Override
    protected void onSuccess(Object result) {
        // The result must be a TicketMetaResult; any other type throws ClassCastException.
        TicketMetaResult ticketMetaResult = (TicketMetaResult) result;
        if (ticketMetaResult.isSuccess()) {
            for (TickeosLibraryTicketSyncEventListener listener : TickeosLibraryInternal.ticketSyncListeners) {
                listener.onTicketMetaDownloadStarted(ticketMetaResult.getTicketMetas().size());
            }

            TicketStorageHelper.storeTickets(context, ticketMetaResult.getTicketMetas());
            Context context2 = context;
            // The purchase id list is built from the requested meta, not from the returned metas.
            ArrayList<BaseTicketMeta> metaList = ListUtils.asArrayList(ticketMeta);
            ArrayList<String> idList = new ArrayList<>(metaList.size());
            for (BaseTicketMeta ticketMeta : metaList) {
                idList.add(ticketMeta.getPurchaseId());
            }
            // These deletes run after storeTickets, and both the TicketDao and the TicketPeer rows
            // for these ids are removed before ticket products are refreshed.
            new TicketDao(DatabaseProvider.getInstance(context2)).deleteByPurchaseIds(idList);
            new TicketPeer(DatabaseProvider.getInstance(context2)).deleteByPurchaseIds(idList);
            TicketStorageHelper.refreshTicketProducts(context2);

            // Listeners get started, then finished and stopped: the same callbacks that
            // TicketSyncResultReceiver relays for a service sync.
            for (TickeosLibraryTicketSyncEventListener listener : TickeosLibraryInternal.ticketSyncListeners) {
                listener.onTicketMetaDownloadFinished(ticketMetaResult.getTicketIds());
                listener.onTicketMetaDownloadStopped();
            }

            for (TickeosLibraryTicketDownloadEventListener listener : TickeosLibraryInternal.ticketDownloadListeners) {
                listener.onAllTicketDownloadsFinished();
            }

            ticketCallback.showTransferResult(ticketMetaResult.getStatus(), null);

        } else if (ticketMetaResult.hasError()) {
            // On error the status text is passed as the second, message argument, not as the first
            // one as on success.
            ticketCallback.showTransferResult(null, ticketMetaResult.getStatus());
        } else {
            ticketCallback.showTransferResult(null, context.getString(R.string.error_unknown_error_occured));
        }
    }
}
