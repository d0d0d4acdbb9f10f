/*
 * Tests how TickeosActivity handles back presses and browser purchase redirects, both starting
 * from the host's dashboard intent. The back test layers a consuming and a passing local listener
 * over the activity's fragment stack. It then checks, through the activities the activity starts,
 * when the host is asked. The browser test hands the dashboard fragment's handleBrowserData buy
 * bodies that carry URIs from generateUriPair. It then delivers those URIs as new intents, as a
 * custom tab returning to the app would, and counts the stub's orders.
 */
package de.rendavia.mticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketPurchases;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.WebRedirectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.galtador.ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TickeosActivityTest {

    /**
     * Back goes to the current screen's local listener first; a pushed screen is popped without
     * asking the host; only on the root screen does the host's BackPressedHandler return to the
     * timetable, and the library stays open below it.
     */
    @Test
    public void backAsksTheLocalListenerThenTheHost() {
        TickeosActivity activity = TicketShop.openDashboard();
        List<String> asked = new ArrayList<>();
        TickeosActivity.OnBackPressedListener consuming = () -> {
            asked.add("consuming");
            return true;
        };
        activity.setLocalOnBackPressedListener(consuming);
        // The consuming listener returns true, so this press goes no further: no fragment is
        // popped and no host activity is started.
        activity.onBackPressed();
        assertEquals("[consuming]", asked.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.setLocalOnBackPressedListener(() -> {
            asked.add("passing");
            return false;
        });
        // Removing the consuming listener leaves only the passing one, which returns false and
        // lets the press through to the fragment stack.
        activity.unsetLocalOnBackPressedListener(consuming);
        // Tapping the expired-tickets entry pushes the purchases screen, which gives the stack one
        // entry for the next back press to pop.
        TicketShop.tap(activity, activity.getString(R.string.tickoes_dashboard_show_expired_tickets),
                activity.getString(R.string.headline_purchases));
        activity.onBackPressed();
        // The pop is awaited because the back stack count changes only after it is carried out.
        HostApp.waitFor(() -> activity.getEosFragmentManager().getBackStackEntryCount() == 0);
        assertEquals("[consuming, passing]", asked.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no listener consuming the press and an empty back stack, the press goes to the
        // host. The host starts MainTabActivity, and the library activity is not finished, so it
        // stays beneath.
        activity.onBackPressed();
        Intent host = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), host.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    /**
     * A browser purchase opens its page in a custom tab and waits for its done URI: the cancel URI
     * of one flow (a day ticket) ends it without a buy, the done URI of another (a single ride)
     * hands the buy body back to the dashboard as its activity result, which sends that buy again.
     */
    @Test
    public void browserDoneUriComesBackAsTheFragmentsResult() throws Exception {
        // A first buy logs the test user in and gives the stub an order count to compare with
        // later.
        TicketPurchases.buy("single", System.currentTimeMillis());
        // The orders placed before either browser flow; the final check reads the order at this
        // index, which is the first new one.
        int orders = TestApplication.backend().getState().getOrders("anna").size();
        ActivityController<TickeosActivity> controller = Robolectric.buildActivity(TickeosActivity.class,
                TickeosHelper.createDashboardIntent(null)).setup();
        TickeosActivity activity = controller.get();
        // The dashboard fragment is found by its tag in the library's own fragment manager.
        BaseCartFragment dashboard = (BaseCartFragment) activity.getEosFragmentManager().findFragment("DashboardFragment");
        WebRedirectInfo redirect = GsonProvider.getGson().fromJson(
                "{\"type\":\"browser\",\"url\":\"https://pay.example.org/session\"}", WebRedirectInfo.class);

        BrowserDoneUriManager.BrowserUriPair cancelled = activity.generateUriPair();
        dashboard.handleBrowserData(redirect, TicketPurchases.buyData("day", System.currentTimeMillis(),
                cancelled.getDoneUri().toString()));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(redirect.getUrl()), tab.getData());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The cancel URI comes back as a VIEW intent through newIntent, as the custom tab would
        // send it. That flow's day-ticket body must not be bought.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, cancelled.getCancelUri()));

        BrowserDoneUriManager.BrowserUriPair done = activity.generateUriPair();
        dashboard.handleBrowserData(redirect, TicketPurchases.buyData("single", System.currentTimeMillis(),
                done.getDoneUri().toString()));
        // Delivering the done URI hands back the single-ride flow's body, which is sent to the
        // backend as a buy.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, done.getDoneUri()));
        assertTrue(HostApp.waitFor(() -> TestApplication.backend().getState().getOrders("anna").size() > orders));
        // buys run one after the other: a buy from the cancelled flow would have come first
        assertEquals("2.90", TestApplication.backend().getState().getOrders("anna").get(orders).total.toPlainString());
    }
}
