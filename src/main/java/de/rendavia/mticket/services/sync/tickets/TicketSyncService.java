package de.rendavia.mticket.services.sync.tickets;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticketlist.TicketListFilter;
import de.rendavia.mticket.model.ticketlist.TicketListResponse;
import de.rendavia.mticket.model.ticketlist.TicketsByShopParams;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.ticket.TicketListRequest;
import de.rendavia.mticket.request.ticket.TicketsByShopRequest;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The ticket sync: asks the backend for the purchase ids of the customer's tickets (anonymously
 * as well when anonymous purchases are on) and downloads the tickets that are not stored yet.
 * <p>
 * Result codes: when there are new tickets {@link #RESULT_META_STARTED} with their count under
 * {@link #KEY_META_COUNT}, then {@link #RESULT_META_FINISHED} or {@link #RESULT_META_FAILED} (with
 * the status under {@link BaseResultReceiver#STATUS}) with their ids under
 * {@link #KEY_TICKET_LIST}, and {@link #RESULT_META_STOPPED} when the download is over; at the end
 * {@link #RESULT_FINISHED} with whether tickets were added under {@link #KEY_CHANGED}, or
 * {@link #RESULT_ERROR} with the status. After {@link #stop} the running sync stores and sends
 * nothing more (a ticket download already sent is still stored).
 */
public class TicketSyncService extends IntentService {

    public static final int RESULT_ERROR = -1;
    public static final int RESULT_FINISHED = 1;
    public static final int RESULT_META_STARTED = 2;
    public static final int RESULT_META_FINISHED = 3;
    public static final int RESULT_META_FAILED = 4;
    public static final int RESULT_META_STOPPED = 5;

    public static final String KEY_CHANGED = "changed";
    public static final String KEY_META_COUNT = "TicketSyncServicemeta_count";
    public static final String KEY_TICKET_LIST = "TicketSyncServicemeta_ticket_list";

    private static final String TAG = "TicketSyncService";
    private static final String EXTRA_RECEIVER = "receiver";

    private static final String EXTRA_ID = "id";

    /**
     * Each sync gets the next id; the syncs up to lastStopped drop their results.
     */
    private static int lastStarted;
    private static volatile int lastStopped;
    /**
     * Syncs started and not finished yet.
     */
    private static volatile int pending;

    public TicketSyncService() {
        super(TAG);
    }

    /**
     * Starts a sync unless one is running whose result is still wanted.
     *
     * @param receiver  gets the results
     * @param isVisible whether a screen the user sees asked for the sync
     * @return whether a sync was started
     */
    public static synchronized boolean start(Context context, ResultReceiver receiver, boolean isVisible) {
        if (pending > 0 && !isResultIgnored()) {
            return false;
        }
        Intent intent = new Intent(context, TicketSyncService.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_ID, ++lastStarted);
        pending++;
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            pending--;
            throw e;
        }
        return true;
    }

    /**
     * Makes the running syncs drop their results: they store nothing more and tell their
     * receivers nothing more.
     */
    public static synchronized void stop(Context context) {
        lastStopped = lastStarted;
    }

    public static boolean isRunning(Context context) {
        return pending > 0;
    }

    /**
     * @return whether the last sync was stopped, so its result will be dropped
     */
    public static synchronized boolean isResultIgnored() {
        return lastStarted <= lastStopped;
    }

    private static synchronized void finished() {
        pending--;
    }

    /**
     * @return the file of the template colors of the calendar weeks (encrypted with
     * CryptoUtils.getKey()); it may not exist
     */
    public static File getTicketTemplateColorFile(Context context) {
        return new File(context.getFilesDir(), "ticket_template_colors");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        int id = intent.getIntExtra(EXTRA_ID, 0);
        boolean done = false;
        try {
            boolean anonymousAllowed = !"none".equals(Clock.getAnonymousType(this));
            TicketListResponse list = (TicketListResponse) TicketListRequest.create(this, new TicketListFilter(anonymousAllowed)).execute();
            if (id <= lastStopped) {
                return;
            }

            Set<String> stored = new HashSet<>();
            for (BaseTicketMeta meta : new TicketDao(DatabaseProvider.getInstance(this)).getAllTickets()) {
                stored.add(meta.getPurchaseId());
            }
            ArrayList<String> newIds = new ArrayList<>();
            for (String purchaseId : list.getPurchaseIds()) {
                if (!stored.contains(purchaseId)) {
                    newIds.add(purchaseId);
                }
            }

            boolean added = false;
            if (!newIds.isEmpty()) {
                Bundle started = new Bundle();
                started.putInt(KEY_META_COUNT, newIds.size());
                send(receiver, id, RESULT_META_STARTED, started);

                Bundle result = new Bundle();
                result.putStringArrayList(KEY_TICKET_LIST, newIds);
                try {
                    // the request stores the tickets it gets
                    TicketsByShopRequest.create(this, new TicketsByShopParams(newIds, anonymousAllowed)).execute();
                    added = true;
                    send(receiver, id, RESULT_META_FINISHED, result);
                } catch (Exception e) {
                    LogCat.stackTrace(TAG, e);
                    result.putParcelable(BaseResultReceiver.STATUS, new BaseHttpResponse(e).getStatus());
                    send(receiver, id, RESULT_META_FAILED, result);
                }
                if (added && id > lastStopped) {
                    TicketStorageHelper.refreshTicketProducts(this);
                }
                send(receiver, id, RESULT_META_STOPPED, new Bundle());
            }

            if (id > lastStopped) {
                SharedPrefs.saveString(this, MobileShopPrefKey.LAST_TICKET_SYNC, String.valueOf(SystemClock.elapsedRealtime()));
            }
            Bundle finished = new Bundle();
            finished.putBoolean(KEY_CHANGED, added);
            done = true;
            finished();
            send(receiver, id, RESULT_FINISHED, finished);
        } catch (Exception e) {
            LogCat.stackTrace(TAG, e);
            Bundle data = new Bundle();
            data.putParcelable(BaseResultReceiver.STATUS, new BaseHttpResponse(e).getStatus());
            done = true;
            finished();
            send(receiver, id, RESULT_ERROR, data);
        } finally {
            if (!done) {
                finished();
            }
        }
    }

    /**
     * Tells the receiver unless the sync was stopped.
     */
    private static void send(ResultReceiver receiver, int id, int resultCode, Bundle data) {
        if (id > lastStopped) {
            receiver.send(resultCode, data);
        }
    }
}
