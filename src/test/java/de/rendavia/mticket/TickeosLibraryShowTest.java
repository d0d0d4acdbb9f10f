/*
 * Checks which screen each TickeosLibrary show call opens, and when the library refuses one. Every
 * call is made from a freshly launched host activity through TicketForms.show. The screen is
 * identified by the class of the fragment in the content container. Login state and licence flags
 * are the preconditions: account screens throw IllegalStateException before a login and the login
 * screen throws after it, while licence turns features off so their calls throw
 * MissingLicenseException. The widget test reads the views the shadow widget manager inflates for
 * BaseAppWidgetProvider.
 */
package de.rendavia.mticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.function.Consumer;

import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import app.galtador.ui.R;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.fragment.login.GuestLoginFragment;
import de.rendavia.mticket.fragment.password.PasswordChangeFragment;
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.options.InfoOptionFragment;
import de.rendavia.mticket.services.widget.BaseAppWidgetProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TickeosLibraryShowTest {

    /**
     * Compares exact classes, so a subclass of the expected fragment fails the check.
     */
    private static void assertOpens(Class<?> screen, Consumer<Activity> call) {
        assertEquals(screen, TicketForms.screen(TicketForms.show(call)).getClass());
    }

    /**
     * The host's dashboard intent and each show call open TickeosActivity on the screen of their
     * action; the account screens need a login first.
     */
    @Test
    public void hostIntentAndShowCallsOpenTheirScreens() {
        // The dashboard is opened here through the host's intent rather than a library call,
        // passed straight to TicketShop.open.
        assertEquals(DashboardFragment.class, TicketForms.screen(
                TicketShop.open(TickeosHelper.createDashboardIntent(new Bundle()))).getClass());
        assertOpens(GuestLoginFragment.class, host -> TickeosLibrary.showLoginScreen(host, true));
        assertOpens(ProductListFragment.class, host -> TickeosLibrary.showProductListScreen(host, true));
        assertOpens(TicketListPagerFragment.class, TickeosLibrary::showTicketListScreen);
        assertOpens(SeasonTicketManagementFragment.class, host -> TickeosLibrary.showSeasonTicketManagementScreen(host, true));
        assertOpens(DashboardFragment.class, TickeosLibrary::showDefaultRootScreen);
        assertOpens(InfoOptionFragment.class, host -> TickeosLibrary.showInfoScreen(host, true));
        // Without a session, the personal data call is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> TickeosLibrary.showPersonalData(HostApp.launch(), true));

        // A session exists from here to the end of the test, which reverses which account calls
        // are allowed.
        TicketForms.logIn("anna", "anna-secret");
        assertOpens(PasswordChangeFragment.class, host -> TickeosLibrary.showLoginData(host, true));
        assertOpens(CustomerDataFragment.class, host -> TickeosLibrary.showPersonalData(host, true));
        // With a session, asking for the login screen is refused.
        assertThrows(IllegalStateException.class, () -> TickeosLibrary.showLoginScreen(HostApp.launch(), true));
    }

    /** A placed product widget lists the catalogue's top sellers; a tap on one opens its product screen. */
    @Test
    public void productWidgetListsTopSellersAndOpensOne() {
        TicketShop.openDashboard();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the widget layout through the provider; the test waits for the
        // product name instead of reading the view at once.
        int widget = widgets.createWidget(BaseAppWidgetProvider.class, R.layout.widget_products);
        assertTrue(HostApp.waitFor(() -> HostApp.findText(widgets.getViewFor(widget), "Tageskarte") != null));

        HostApp.findText(widgets.getViewFor(widget), "Tageskarte").performClick();
        // The widget's click starts an activity on the application, which is opened like any host
        // intent so that its syncs run.
        TickeosActivity activity = TicketShop.open(shadowOf(app).getNextStartedActivity());
        // The form's "Tarifzonen" label is awaited as well as the fragment class, so the check
        // sees a loaded product form and not only the screen.
        assertTrue(HostApp.waitFor(() -> TicketForms.screen(activity) instanceof ProductFragment
                && HostApp.findText(activity.findViewById(R.id.tickeos_content), "Tarifzonen") != null));
        assertNotNull(HostApp.findText(activity.findViewById(R.id.tickeos_content), "Tageskarte"));
    }

    /** A backend whose licence lacks a feature refuses its screen; without a dashboard the default root is the ticket list. */
    @Test
    public void showCallsRefuseWhatTheLicenceLacks() {
        // All these feature flags are turned off in one call before the host is launched, so every
        // call below reads the changed backend.
        TicketForms.licence(new String[]{"dashboard", "product_list", "season_ticket_management", "credential_login",
                "tconnect", "change_credentials", "customer_data"}, false);
        Activity host = HostApp.launch();
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showDashboard(host));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showProductListScreen(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showSeasonTicketManagementScreen(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showLoginScreen(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showLoginData(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showPersonalData(host, true));
        // With the dashboard flag off, the default root falls back to the ticket list instead of
        // throwing.
        assertOpens(TicketListPagerFragment.class, TickeosLibrary::showDefaultRootScreen);
    }
}
