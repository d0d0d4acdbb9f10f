/*
 * A queued download of ticket data, one purchase id at a time. It works on a list the caller
 * gives, or on the stored valid tickets that lack a template or have an expired one. Each start
 * gets an increasing id; stop marks every id issued so far as stopped, and the loop checks its id
 * before and after every ticket. pending counts starts whose pass has not finished, and together
 * with the ids it decides whether a new start is refused.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketMetaResult;
import de.rendavia.mticket.model.ticket.TicketRequestParams;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.ticket.TicketRequest;
import de.rendavia.mticket.services.BaseResultReceiver;

import java.util.ArrayList;

/**
 * The ticket download: fetches the tickets with their templates one by one, either the given
 * purchases or the stored tickets of the active backend that are still valid and have no
 * template, and stores them.
 * <p>
 * Result codes, each with the purchase id under {@link #KEY_TICKET_ID}:
 * {@link #RESULT_STARTED} before a ticket, {@link #RESULT_FINISHED} when it is stored,
 * {@link #RESULT_FAILED} with the status under {@link BaseResultReceiver#STATUS} when not; at the
 * end {@link #RESULT_ALL_FINISHED}. After {@link #stop} the running download ends before the next
 * ticket and sends nothing more.
 */
public class TicketDownloadService extends IntentService {

    public static final int RESULT_FAILED = -1;
    public static final int RESULT_STARTED = 0;
    public static final int RESULT_FINISHED = 1;
    public static final int RESULT_ALL_FINISHED = 2;

    public static final String KEY_TICKET_ID = "ticket_id";

    private static final String TAG = "TicketDownloadService";
    private static final String EXTRA_RECEIVER = "receiver";
    private static final String EXTRA_PURCHASE_IDS = "purchase_ids";
    private static final String EXTRA_ID = "id";

    /**
     * Each download gets the next id; the downloads up to lastStopped end.
     */
    private static int lastStarted;
    /**
     * Volatile because the worker thread compares its id with it while stop writes it from the
     * caller's thread.
     */
    private static volatile int lastStopped;
    /**
     * Starts not yet finished; raised in start and lowered in finished, both synchronized on the
     * class.
     */
    private static volatile int pending;

    public TicketDownloadService() {
        super(TAG);
    }

    /**
     * Starts the download of the stored tickets without a template, unless a download is
     * running.
     *
     * @return whether the download was started
     */
    public static boolean start(Context context, ResultReceiver receiver) {
        return start(context, receiver, null);
    }

    /**
     * Starts the download of the given purchases, unless a download is running.
     *
     * @param purchaseIds the purchases to download; null for the stored tickets without a template
     * @return whether the download was started
     */
    public static synchronized boolean start(Context context, ResultReceiver receiver, ArrayList<String> purchaseIds) {
        // A start is refused only while a download is pending and the newest one has not been
        // stopped. Example: after one start and a stop both counters are 1, so a second start is
        // accepted while the first is still pending, and it gets id 2.
        if (pending > 0 && lastStarted > lastStopped) {
            return false;
        }
        Intent intent = new Intent(context, TicketDownloadService.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_PURCHASE_IDS, purchaseIds);
        intent.putExtra(EXTRA_ID, ++lastStarted);
        pending++;
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // Undone when startService throws, so a failed start does not block later ones.
            pending--;
            throw e;
        }
        return true;
    }

    /**
     * Ends the running downloads before their next ticket; they send nothing more.
     */
    public static synchronized void stop(Context context) {
        lastStopped = lastStarted;
    }

    private static synchronized void finished() {
        pending--;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        // An intent without the id reads as 0, which is never above lastStopped, so such a pass
        // sends nothing.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        try {
            ArrayList<String> purchaseIds = intent.getStringArrayListExtra(EXTRA_PURCHASE_IDS);
            if (purchaseIds == null) {
                purchaseIds = new ArrayList<>();
                for (BaseTicketMeta meta : new TicketDao(DatabaseProvider.getInstance(this)).getValidTickets()) {
                    // A valid ticket is fetched again when it has no template or its template has
                    // expired.
                    if (!meta.hasTemplate() || meta.isTemplateExpired()) {
                        purchaseIds.add(meta.getPurchaseId());
                    }
                }
            }

            for (String purchaseId : purchaseIds) {
                // Checked before each ticket, so a stopped pass starts no new request.
                if (id <= lastStopped) {
                    return;
                }
                Bundle data = new Bundle();
                data.putString(KEY_TICKET_ID, purchaseId);
                receiver.send(RESULT_STARTED, data);
                download(purchaseId, data);
                // Checked again after the request: a ticket stored during a stop is still kept but
                // is not announced.
                if (id <= lastStopped) {
                    return;
                }
                // download puts a status into data only on failure, so the presence of the key
                // picks the result code.
                receiver.send(data.containsKey(BaseResultReceiver.STATUS) ? RESULT_FAILED : RESULT_FINISHED, data);
            }
        } finally {
            // Runs on every path, including the early returns, so pending drops by one for each
            // handled intent.
            finished();
        }
        if (id > lastStopped) {
            receiver.send(RESULT_ALL_FINISHED, new Bundle());
        }
    }

    /**
     * Fetches and stores one ticket; on failure puts the status into data.
     */
    private void download(String purchaseId, Bundle data) {
        TicketRequestParams parameters = new TicketRequestParams();
        parameters.setPurchaseId(purchaseId);
        try {
            TicketMetaResult result = (TicketMetaResult) new TicketRequest(this, BackendRegistry.getActiveBackend().getTicketUrl(), parameters).execute();
            // A reply without success becomes a default status that carries the server's status
            // text, if there is a reply at all.
            if (result != null && result.isSuccess()) {
                TicketStorageHelper.storeTickets(this, result.getTicketMetas());
                return;
            }
            HttpResponseStatus status = new HttpResponseStatus();
            if (result != null) {
                status.setServerMessage(result.getStatus());
            }
            data.putParcelable(BaseResultReceiver.STATUS, status);
        } catch (Exception e) {
            LogCat.stackTrace(TAG, e);
            data.putParcelable(BaseResultReceiver.STATUS, new BaseHttpResponse(e).getStatus());
        }
    }
}
