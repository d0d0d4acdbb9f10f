/*
 * Tests the login screen that TickeosLibrary.showLoginScreen opens, against the TestApplication's
 * backend. One test tries a known user with a wrong password and then the right one. The other
 * signs up through the customer form and expects the backend's answer to log the new user in.
 * Success is read from MobileShopSession, from the current user and from the login activity
 * finishing; after a refused login the activity must not be finishing.
 */
package de.rendavia.mticket.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.galtador.ui.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.session.MobileShopSession;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GuestLoginFragmentTest {

    /**
     * A wrong password is answered with an error dialog and the form stays; the right one logs the
     * user in and closes the login screen.
     */
    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() {
        // TicketForms.show hands a host to the lambda, which opens the login screen, and returns
        // the TickeosActivity the checks then use.
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showLoginScreen(host, true));
        TicketForms.logIn(activity, "anna", "anna-wrong");
        // The refusal is read as the most recent dialog, which must exist and be showing.
        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        // After the refusal the session is not fully logged in, and the form stays open.
        assertFalse(MobileShopSession.isFullyLoggedIn(activity));
        assertFalse(activity.isFinishing());

        // The error dialog is dismissed before the second attempt, which uses the same activity.
        error.dismiss();
        TicketForms.logIn(activity, "anna", "anna-secret");
        assertTrue(MobileShopSession.isFullyLoggedIn(activity));
        assertEquals("anna", TickeosLibrary.getCurrentUser(activity));
        // A successful login finishes the login screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Sign up opens the customer form; the backend's answer to the saved form (new username and
     * password) is handed back to the login screen, which logs in with it.
     */
    @Test
    public void registeredCustomerIsLoggedInWithTheAnswer() {
        // The licence gains the "registration" feature before the screen is shown, and the sign-up
        // path is used only after that.
        TicketForms.licence(new String[]{"registration"}, true);
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showLoginScreen(host, true));
        activity.findViewById(R.id.btn_register).performClick();
        // The customer form is recognised by its "Vorname" label, and filling waits until it
        // appears.
        HostApp.waitFor(() -> HostApp.findText(activity.findViewById(R.id.tickeos_content), "Vorname") != null);
        TicketForms.fill(activity, "Vorname", "Dora");
        TicketForms.fill(activity, "Nachname", "Neu");
        TicketForms.fill(activity, "E-Mail", "dora@example.org");
        // The e-mail address is typed twice, once more into the repeat field.
        TicketForms.fill(activity, "E-Mail wiederholen", "dora@example.org");
        // The navigation button submits the form; logging in with the answer happens
        // asynchronously and is awaited.
        activity.findViewById(R.id.tickeos_navigation_button).performClick();
        HostApp.waitFor(() -> MobileShopSession.isFullyLoggedIn(activity));

        // The backend's state must now hold a user under the entered e-mail address, and that
        // address is the current user.
        assertNotNull(TestApplication.backend().getState().getUser("dora@example.org"));
        assertEquals("dora@example.org", TickeosLibrary.getCurrentUser(activity));
        assertTrue(activity.isFinishing());
    }
}
