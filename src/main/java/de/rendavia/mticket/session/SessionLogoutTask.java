/*
 * Performs the local part of a logout in three stages. First, on the main thread, the network
 * session id is cleared and all WebView storage is deleted. The background step then stops ticket
 * sync and download, deletes the user's tickets, top sellers and credits, cancels notifications
 * where the backend uses them, clears session preferences and deletes client storages. Afterwards
 * the login listener is told the user logged out.
 */
package de.rendavia.mticket.session;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebStorage;

import androidx.core.app.NotificationManagerCompat;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.network.NetworkClientHolder;
import de.rendavia.mticket.network.SessionIdProvider;
import de.rendavia.mticket.peer.credit.CreditDao;
import de.rendavia.mticket.peer.product.PersonalTopSellerDao;
import de.rendavia.mticket.peer.storage.StorageRepository;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.peer.ticket.TicketPeer;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

import java.lang.ref.WeakReference;

public class SessionLogoutTask extends AsyncTask<Void, Void, Void> {

    /**
     * Only the application context is kept, and weakly, so the task never holds on to an activity.
     */
    private WeakReference<Context> contextRef;

    public SessionLogoutTask(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Listeners hear of the logout only after all background cleanup has finished.
        MobileShopSession.notifyLoggedOut();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SessionIdProvider.getInstance(NetworkClientHolder.getClient()).clearSessionId();
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Sync and download are stopped before any rows are deleted, so they are not still working
        // on the tables being emptied.
        TicketSyncService.stop(contextRef.get());
        TicketDownloadService.stop(contextRef.get());

        // Clear database
        DatabaseProvider database = DatabaseProvider.getInstance(contextRef.get());
        // The user's tickets go; those of anonymous purchases stay.
        new TicketDao(database).deleteNonAnonymous();
        new TicketPeer(database).deleteOrphanedTickets();
        new PersonalTopSellerDao(database).deleteAll();
        new CreditDao(contextRef.get(), database, BackendRegistry.getActiveBackend().getIdentifier()).deleteAll(null, true);

        // remove notifications
        if (BackendRegistry.getActiveBackend().usesNotifications()) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(contextRef.get());
            notificationManagerCompat.cancelAll();
        }

        // Clear the session data in the shared preferences
        MobileShopSession.clearSessionData(contextRef.get());

        // Delete all client storages
        (new StorageRepository()).deleteAllStorages(/* listener = */ null, contextRef.get());

        return null;
    }

}
