/*
 * Puts tickets and screens in place without tapping through the purchase UI. buy talks to the stub
 * backend directly with the library's own request classes and logs in only when no session exists.
 * It builds its body with buyData, which tests also hand to the dashboard's browser flow.
 * openDashboardFromHost goes in through the host's tab rather than a hand-built intent. runSyncs
 * drains the services Robolectric recorded as started, which is how syncs queued by screens or
 * requests actually run in these tests.
 */
package de.allavan.uptrade.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.login.LoginCredentials;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopSession;

/**
 * TEST SUPPORT: the host's way into the ticket library's dashboard, tickets the stub backend
 * issues to the user "anna" (paid from her credit), and the syncs a screen started, run as Android
 * would run them.
 */
public final class TicketPurchases {

    private TicketPurchases() {
    }

    /** Logs in as anna (once) and buys one product of the stub catalog, valid from the given time. */
    public static String buy(String ref, long validFrom) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The login is skipped when a session exists, and then the confirmed-purchase flag is left
        // as it was.
        if (!MobileShopSession.isLoggedIn(app)) {
            LoginResponse login = (LoginResponse) LoginRequest.create(app, new LoginCredentials("anna", "anna-secret")).execute();
            MobileShopSession.loginWithAuthorization(app, "anna", login.getAuthorizations(), true);
            MobileShopSession.setConfirmedPurchase(app, true);
        }
        // Returns the purchase id of the issued ticket. doneUrl is null because this buy goes to
        // the backend directly, without a browser step.
        return ((BuyResponse) new BuyRequest(app, buyData(ref, validFrom, null)).execute()).getTicket().getPurchaseId();
    }

    /** The buy body for one product paid from the credit; doneUrl may be null. */
    public static BuyRequestData buyData(String ref, long validFrom, String doneUrl) {
        // Written with single quotes and turned into JSON by replacing every ' with ". ref and
        // doneUrl are pasted in unescaped, so they must not contain a quote. With doneUrl null the
        // payment method is just {"id":"credit"}.
        return GsonProvider.getGson().fromJson(("{'cart':{'products':[{'guid':'g1','identifier':"
                + "{'type':'tickeos','service':'stub','ref':'" + ref + "'},'fields':{'passenger_type':'adult',"
                + "'quantity':'1','zones':'1','valid_from':" + validFrom + "}}]},'payment_method':{'id':'credit'"
                + (doneUrl == null ? "" : ",'done_url':'" + doneUrl + "'") + "}}").replace('\'', '"'), BuyRequestData.class);
    }

    /**
     * Taps the host's "mticket" tab, starts the TickeosActivity it asks for and runs the syncs the
     * dashboard starts until the dashboard shows the expected text (at most 10 s).
     */
    public static ActivityController<TickeosActivity> openDashboardFromHost(String expected) {
        MainTabActivity main = HostApp.openTab("mticket");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so the dashboard's first
        // syncs are already queued when the wait begins.
        ActivityController<TickeosActivity> controller = Robolectric.buildActivity(TickeosActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // The syncs are run on every round of the wait, not once before it, so a sync queued by an
        // earlier sync's result is also handled before the text is looked for.
        HostApp.waitFor(() -> {
            runSyncs();
            return HostApp.findText(root, expected) != null;
        });
        return controller;
    }

    /** Runs the ticket and product syncs the app started, as Android would, in their order. */
    public static void runSyncs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty, including services queued by the syncs run inside it. Other started services are
        // taken off the queue without running.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            if (name.equals(TicketSyncService.class.getName())) {
                // handleIntent runs the service's work on this thread, so each sync finishes
                // before the next intent is taken.
                Robolectric.buildIntentService(TicketSyncService.class, service).create().handleIntent();
            } else if (name.equals(ManifestSyncService.class.getName())) {
                Robolectric.buildIntentService(ManifestSyncService.class, service).create().handleIntent();
            }
        }
    }
}
