/*
 * A Robolectric test runs the manifest sync and then the ticket sync against the stub backend,
 * driving each IntentService by hand. start queues the service intent, and run picks that intent
 * from the started services and handles it synchronously. Every result code the services send goes
 * through the shared receiver into results, so the order of the codes can be compared. Between the
 * two syncs a ticket is bought as the customer, which gives the ticket sync something to download.
 */
package de.rendavia.mticket.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.login.LoginCredentials;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Result codes in arrival order. The list is cleared before the second sync, so each
     * comparison holds one service's codes only.
     */
    private final List<Integer> results = new ArrayList<>();
    /**
     * With a null handler, a ResultReceiver calls onReceiveResult directly on the sending thread.
     * The codes are therefore in the list as soon as handleIntent returns.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            results.add(resultCode);
        }
    };

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** The product sync fills the catalog, the ticket sync downloads a bought ticket. */
    @Test
    public void manifestAndTicketSyncFillTheDatabase() throws Exception {
        TestBackend.start(context);
        TickeosLibraryInternal.init(context);

        // start returns true once it has queued the service. Nothing runs until run handles the
        // intent.
        assertTrue(ManifestSyncService.start(context, receiver, true, "de_DE"));
        run(ManifestSyncService.class);
        // The manifest sync reports messages-changed before OK.
        assertEquals(Arrays.asList(ManifestSyncService.RESULT_MESSAGES_CHANGED, ManifestSyncService.RESULT_OK), results);
        // The stub's four products land in the product table. The category tree is kept as JSON in
        // the shared preferences and parses back with four top-level categories.
        assertEquals(4, new ProductTable(DatabaseProvider.getInstance(context)).findAll().size());
        String tree = SharedPrefs.getString(context, MobileShopPrefKey.CATEGORIES_TREE, "");
        assertEquals(4, GsonProvider.getGson().fromJson(tree, ProductCatalog.class).getCategories().size());

        // The returned purchase id lets the synced ticket be matched to this order.
        String purchaseId = buyTicket();
        results.clear();
        assertTrue(TicketSyncService.start(context, receiver, true));
        run(TicketSyncService.class);
        // The ticket sync reports the start, finish and stop of its meta phase, then its overall
        // finish.
        assertEquals(Arrays.asList(TicketSyncService.RESULT_META_STARTED, TicketSyncService.RESULT_META_FINISHED,
                TicketSyncService.RESULT_META_STOPPED, TicketSyncService.RESULT_FINISHED), results);
        TicketDao tickets = new TicketDao(DatabaseProvider.getInstance(context));
        // After the sync, the bought ticket is the first valid ticket in the database.
        assertEquals(purchaseId, tickets.getValidTickets().get(0).getPurchaseId());
    }

    private String buyTicket() throws Exception {
        LoginResponse login = (LoginResponse) LoginRequest.create(context, new LoginCredentials("anna", "anna-secret")).execute();
        MobileShopSession.loginWithAuthorization(context, "anna", login.getAuthorizations(), true);
        MobileShopSession.setConfirmedPurchase(context, true);
        // valid_from is the current time in milliseconds, so the ticket is valid when the sync
        // stores it. The JSON uses single quotes, converted to double quotes before parsing.
        BuyRequestData data = GsonProvider.getGson().fromJson(("{'cart':{'products':[{'guid':'g1','identifier':"
                + "{'type':'tickeos','service':'stub','ref':'day'},'fields':{'passenger_type':'adult','quantity':'1',"
                + "'zones':'1','valid_from':" + System.currentTimeMillis() + "}}]},'payment_method':{'id':'credit'}}")
                .replace('\'', '"'), BuyRequestData.class);
        return ((BuyResponse) new BuyRequest(context, data).execute()).getTicket().getPurchaseId();
    }

    /** Runs the service the way the system would for the intent the library started it with. */
    private void run(Class<? extends IntentService> service) {
        // Started-service intents are taken in order until one names the wanted class, and those
        // before it are dropped. If no intent matches, getNextStartedService eventually yields
        // null and the getComponent call fails.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        // create followed by handleIntent runs the service's intent handling on the test thread,
        // so the sync has finished when this returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }
}
