/*
 * UI tests of the ticket list screens under Robolectric with TestApplication. Tickets come from
 * TicketPurchases or TicketForms, and the stub backend they use is reached through
 * TestApplication.backend(). The rows helper reads the purchase ids shown in one tab, top to
 * bottom, so the tests can assert on the order and the contents of each tab. Anything the screens
 * do in the background is awaited with HostApp.waitFor.
 */
package de.rendavia.mticket.fragment.ticketlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketPurchases;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.web.purchase.BrowserPurchaseFragment;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.peer.credit.CreditDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.galtador.ui.R;

/**
 * The tall 1600dp screen keeps every row laid out, because rows reads only the RecyclerView's
 * attached child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class, qualifiers = "w360dp-h1600dp")
public class TicketListFragmentTest {

    /**
     * One day in milliseconds (86,400,000).
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Two hours after the purchases the 90-minute single rides have ended: the dashboard's
     * "expired tickets" entry opens the EXPIRED tab with them; VALID keeps the 6-hour shuttle and the
     * day ticket of the day after tomorrow; each tab lists the newest purchase first.
     */
    @Test
    public void validAndExpiredTabsSplitTheTicketsByTheirValidity() throws Exception {
        long now = System.currentTimeMillis();
        // Purchase order: first ride, day ticket, second ride, shuttle. Newest first gives EXPIRED
        // = [second ride, first ride] and VALID = [shuttle, day ticket].
        String firstRide = TicketPurchases.buy("single", now);
        String dayTicket = TicketPurchases.buy("day", now + 2 * DAY);
        String secondRide = TicketPurchases.buy("single", now);
        String shuttle = TicketPurchases.buy("shuttle", now);
        TickeosActivity activity = TicketPurchases.openDashboardFromHost(shuttle).get();

        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        TicketShop.tap(activity, activity.getString(R.string.tickoes_dashboard_show_expired_tickets), secondRide);
        ViewPager pager = activity.findViewById(R.id.tickeos_ticketlist_pager);
        // The pager must have switched to the EXPIRED tab; the adapter maps the current page index
        // to its tab id.
        assertEquals(TicketListTabId.EXPIRED, ((TicketListPagerAdapter) pager.getAdapter()).getTabId(pager.getCurrentItem()));
        assertEquals(List.of(secondRide, firstRide), rows(activity, TicketListTabId.EXPIRED));
        // the VALID tab loads its tickets in the background too
        HostApp.waitFor(() -> !rows(activity, TicketListTabId.VALID).isEmpty());
        assertEquals(List.of(shuttle, dayTicket), rows(activity, TicketListTabId.VALID));
    }

    /**
     * A ticket row's menu (here on the dashboard) requests the receipt by e-mail: the request
     * reaches the stub, its answer shows, and the receipt document it also names is handed to the
     * DownloadManager.
     */
    @Test
    public void receiptByEmailReachesTheStub() throws Exception {
        String ride = TicketPurchases.buy("single", System.currentTimeMillis());
        TickeosActivity activity = TicketPurchases.openDashboardFromHost(ride).get();

        // The text view holding the purchase id is not long-clickable itself, so the loop climbs
        // the parents to the row that owns the menu.
        View row = HostApp.findText(activity.getWindow().getDecorView(), ride);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        String request = activity.getString(R.string.tickeos_btn_request_receipt);
        // Finds the menu entry by its label and clicks that position; the view argument may be
        // null because only the position is used.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(request)) {
                menu.performItemClick(null, i, i);
            }
        }
        // The receipt form opens after the click has been handled, so the test waits for its
        // continue button.
        assertTrue(HostApp.waitFor(() -> activity.findViewById(R.id.btn_continue) != null));
        ((RadioGroup) activity.findViewById(R.id.grp_radio)).check(R.id.rad_email);
        ((TextView) activity.findViewById(R.id.tv_email)).setText("anna@example.org");
        activity.findViewById(R.id.btn_continue).performClick();

        // The stub records each receipt request as a JSON object; the first one must carry the
        // address typed in and the ride's purchase id.
        assertTrue(HostApp.waitFor(() -> !TestApplication.backend().getState().getEmails().isEmpty()));
        JsonObject email = TestApplication.backend().getState().getEmails().get(0);
        assertEquals("anna@example.org", email.get("username").getAsString());
        assertEquals(ride, email.get("receipt").getAsString());
        // The dialog that answers the request must name the purchase.
        assertTrue(HostApp.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(ride)));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request means the receipt document was passed to the
        // DownloadManager once.
        assertTrue(HostApp.waitFor(() -> shadowOf(downloads).getRequestCount() == 1));
    }

    /**
     * With browser purchase on, the ticket list's buy button opens the backend's web shop; the
     * product bought there (signed in on the page) ends at the purchase done URL, which closes the
     * shop, and the order's ticket arrives in the list.
     */
    @Test
    public void browserPurchaseDoneUrlBringsTheTicket() throws Exception {
        TicketForms.logIn("anna", "anna-secret");
        // Turns the browser_purchase licence on, so the buy button leads to the web shop instead
        // of the in-app purchase flow.
        TicketForms.licence(new String[]{"browser_purchase"}, true);
        TickeosActivity activity = TicketForms.show(TickeosLibrary::showTicketListScreen);
        HostApp.findText(activity.getWindow().getDecorView(), activity.getString(R.string.button_buy_start)).performClick();
        HostApp.waitFor(() -> TicketForms.screen(activity) instanceof BrowserPurchaseFragment);
        WebView browser = TicketForms.firstOf(activity.findViewById(R.id.tickeos_content), WebView.class);

        // the shop lists the product; the user signs in on its form and buys it
        URL shop = new URL(shadowOf(browser).getLastLoadedUrl());
        try (InputStream page = shop.openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("product=single\">Einzelfahrt<"));
        }
        // The relative path resolves against the shop's host; the query gives the purchase form's
        // fields, including the sign-in.
        HttpURLConnection buy = (HttpURLConnection) new URL(shop, "/web/purchase?product=single&username=anna&password=anna-secret"
                + "&passenger_type=adult&quantity=1&zones=1&valid_from=" + System.currentTimeMillis()).openConnection();
        // Without this, the connection would follow the 302, and the Location header naming the
        // done URL would be lost.
        buy.setInstanceFollowRedirects(false);
        assertEquals(302, buy.getResponseCode());
        String doneUrl = buy.getHeaderField("Location");
        // Hands the done URL to the WebViewClient as if the page had navigated there, which closes
        // the shop.
        shadowOf(browser).getWebViewClient().onPageStarted(browser, doneUrl, null);

        // The done URL carries the new purchase id in its purchase_id parameter.
        String purchaseId = Uri.parse(doneUrl).getQueryParameter("purchase_id");
        // Each poll runs the syncs again, so the order's ticket is fetched once the stub has it.
        assertTrue(HostApp.waitFor(() -> {
            TicketShop.runSyncs();
            return rows(activity, TicketListTabId.VALID).contains(purchaseId);
        }));
    }

    /** A stored credit whose product the catalog lacks: tapping its row in the credit tab says it can't be bought. */
    @Test
    public void creditWithoutCatalogProductIsNotPurchasableWhenTapped() throws Exception {
        TicketForms.logIn("anna", "anna-secret");
        Context app = RuntimeEnvironment.getApplication();
        // Single quotes keep the JSON readable in Java and are turned into double quotes before
        // parsing; the ref names a product the catalog lacks.
        CreditItem credit = GsonProvider.getGson().fromJson(("{'name':'Fahrtguthaben','price':'2,80 EUR','product_identifier':"
                + "{'type':'tickeos','service':'stub','ref':'nosuchproduct'}}").replace('\'', '"'), CreditItem.class);
        // Stores the credit under the active backend's identifier, as the credit tab reads it.
        new CreditDao(app, DatabaseProvider.getInstance(app), BackendRegistry.getActiveBackend().getIdentifier()).replaceList(List.of(credit));
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showTicketListScreen(host, TicketListTabId.CREDIT));

        assertTrue(HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), "Fahrtguthaben") != null));
        View row = HostApp.findText(activity.getWindow().getDecorView(), "Fahrtguthaben");
        // The text view is not clickable itself, so the loop climbs to the row that handles the
        // tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Runs the main looper's pending work so that the dialog is shown before it is read.
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.tickeos_credit_notpurchasable_msg), message.getText().toString());
    }

    /** The purchase ids of the tab's rows, top to bottom. */
    private static List<String> rows(TickeosActivity activity, TicketListTabId tab) {
        // Finds the pager by its fragment tag; each tab is one of its child TicketListFragments.
        Fragment pager = activity.getEosFragmentManager().findFragment("TicketListPagerFragment");
        List<String> ids = new ArrayList<>();
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (fragment instanceof TicketListFragment && ((TicketListFragment) fragment).getTabId() == tab) {
                RecyclerView list = ((TicketListFragment) fragment).getListView();
                // Only views the RecyclerView has laid out are its children, so rows off screen
                // would be missed.
                for (int i = 0; i < list.getChildCount(); i++) {
                    ids.add(((TextView) list.getChildAt(i).findViewById(R.id.tickeos_row_ticket_nr)).getText().toString());
                }
            }
        }
        return ids;
    }
}
