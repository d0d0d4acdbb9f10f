package de.rendavia.mticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.fragment.login.GuestLoginFragment;
import de.rendavia.mticket.fragment.password.PasswordChangeFragment;
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.options.InfoOptionFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TickeosLibraryShowTest {

    private static void assertOpens(Class<?> screen, Consumer<Activity> call) {
        assertEquals(screen, TicketForms.screen(TicketForms.show(call)).getClass());
    }

    /**
     * The host's dashboard intent and each show call open TickeosActivity on the screen of their
     * action; the account screens need a login first.
     */
    @Test
    public void hostIntentAndShowCallsOpenTheirScreens() {
        assertEquals(DashboardFragment.class, TicketForms.screen(
                TicketShop.open(TickeosHelper.createDashboardIntent(new Bundle()))).getClass());
        assertOpens(GuestLoginFragment.class, host -> TickeosLibrary.showLoginScreen(host, true));
        assertOpens(ProductListFragment.class, host -> TickeosLibrary.showProductListScreen(host, true));
        assertOpens(TicketListPagerFragment.class, TickeosLibrary::showTicketListScreen);
        assertOpens(SeasonTicketManagementFragment.class, host -> TickeosLibrary.showSeasonTicketManagementScreen(host, true));
        assertOpens(DashboardFragment.class, TickeosLibrary::showDefaultRootScreen);
        assertOpens(InfoOptionFragment.class, host -> TickeosLibrary.showInfoScreen(host, true));
        assertThrows(IllegalStateException.class, () -> TickeosLibrary.showPersonalData(HostApp.launch(), true));

        TicketForms.logIn("anna", "anna-secret");
        assertOpens(PasswordChangeFragment.class, host -> TickeosLibrary.showLoginData(host, true));
        assertOpens(CustomerDataFragment.class, host -> TickeosLibrary.showPersonalData(host, true));
        assertThrows(IllegalStateException.class, () -> TickeosLibrary.showLoginScreen(HostApp.launch(), true));
    }

    /** A backend whose licence lacks a feature refuses its screen; without a dashboard the default root is the ticket list. */
    @Test
    public void showCallsRefuseWhatTheLicenceLacks() {
        TicketForms.licence(new String[]{"dashboard", "product_list", "season_ticket_management", "credential_login",
                "tconnect", "change_credentials", "customer_data"}, false);
        Activity host = HostApp.launch();
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showDashboard(host));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showProductListScreen(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showSeasonTicketManagementScreen(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showLoginScreen(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showLoginData(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showPersonalData(host, true));
        assertOpens(TicketListPagerFragment.class, TickeosLibrary::showDefaultRootScreen);
    }
}
