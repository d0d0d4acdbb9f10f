/*
 * A Robolectric test logs in through a T-Connect server listed on the login screen. It follows the
 * chain from the server entry to TConnectBrowserFragment, then to the stub's login page, whose
 * redirect leads to the done URL. It checks that handing the done URL to the fragment's
 * WebViewClient ends in a logged-in session and a finishing activity.
 */
package de.rendavia.mticket.fragment.web.tconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import app.galtador.ui.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.session.MobileShopSession;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TConnectBrowserFragmentTest {

    /**
     * The login screen lists the T-Connect server of the manifest; its page opens in the browser
     * screen, and when the page sends the browser to the done URL, its request code logs the user in
     * and the login screen closes as after a password login.
     */
    @Test
    public void doneUrlOfTheServerPageLogsIn() throws Exception {
        // The dashboard is opened first, so that the login screen is shown on top of it.
        TicketShop.openDashboard();
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showLoginScreen(host, true));
        // The server entry is found by its label inside the tconnect container. The loop climbs to
        // the first clickable ancestor, which is the row that reacts to a tap.
        View server = HostApp.findText(activity.findViewById(R.id.tconnect), "Stub-Konto");
        while (!server.isClickable()) {
            server = (View) server.getParent();
        }
        server.performClick();
        HostApp.waitFor(() -> TicketForms.screen(activity) instanceof TConnectBrowserFragment);
        WebView browser = TicketForms.firstOf(activity.findViewById(R.id.tickeos_content), WebView.class);

        // the page, as the user fills it in, answers with a redirect to the done URL
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(browser).getLastLoadedUrl()
                + "?username=anna&password=anna-secret").openConnection();
        // Redirects are not followed, so the 302 status and its Location header, the done URL, can
        // be read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String doneUrl = page.getHeaderField("Location");
        // A true return means the fragment takes over the done URL itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, doneUrl));

        // Login state, the stored T-Connect username and the finishing activity are each awaited
        // or checked after the done URL is handled.
        assertTrue(HostApp.waitFor(() -> TickeosLibrary.isUserLoggedIn(activity)));
        assertEquals("anna", MobileShopSession.getTconnectUsername(activity));
        assertTrue(HostApp.waitFor(activity::isFinishing));
    }
}
