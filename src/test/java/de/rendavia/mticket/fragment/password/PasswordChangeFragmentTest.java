/*
 * Tests the password change form that showLoginData opens for a logged-in user. The first submit,
 * with a wrong current password, must show the field's error text in the content area. The second,
 * with the right one, must raise a dialog whose message names the user. A logout and a login with
 * the new password follow. The two helpers read what is shown: the latest dialog's message, and a
 * text view under the content area after waiting for it.
 */
package de.rendavia.mticket.fragment.password;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PasswordChangeFragmentTest {

    /**
     * The form comes from the backend; a wrong current password comes back as that field's error,
     * the right one changes the password, and the new one is the one the next login needs.
     */
    @Test
    public void passwordIsChangedWithTheRightCurrentOne() {
        // The user logs in first, since the form belongs to the logged-in account.
        TicketForms.logIn("ben", "ben-secret");
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showLoginData(host, true));
        // The form is loaded from the backend, so its "Aktuelles Passwort" label is awaited before
        // filling.
        HostApp.waitFor(() -> HostApp.findText(activity.findViewById(R.id.tickeos_content), "Aktuelles Passwort") != null);
        TicketForms.fill(activity, "Aktuelles Passwort", "ben-wrong");
        TicketForms.fill(activity, "Neues Passwort", "ben-newpass");
        TicketForms.fill(activity, "Neues Passwort wiederholen", "ben-newpass");
        activity.findViewById(R.id.tickeos_navigation_button).performClick();
        // The error for the wrong current password appears as text in the content area.
        assertNotNull(waitForText(activity, "Aktuelles Passwort ist falsch"));

        // Only the current password is retyped; the two new-password fields keep what the first
        // attempt entered.
        TicketForms.fill(activity, "Aktuelles Passwort", "ben-secret");
        activity.findViewById(R.id.tickeos_navigation_button).performClick();
        // The dialog message is compared exactly and polled until it matches.
        assertTrue(HostApp.waitFor(() -> "Passwort von ben geaendert".equals(dialogMessage())));

        // Logging out and waiting for it makes the next logIn a fresh one that needs the new
        // password.
        TickeosLibrary.logoutCurrentUser(activity);
        HostApp.waitFor(() -> !TickeosLibrary.isUserLoggedIn(activity));
        TicketForms.logIn("ben", "ben-newpass");
    }

    private static String dialogMessage() {
        // Returns null when there is no dialog or no message view, so the waitFor at the caller
        // keeps waiting instead of throwing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static TextView waitForText(TickeosActivity activity, String text) {
        // Waits until the text appears, then searches again; null comes back if it never appeared,
        // which the caller's assertNotNull reports.
        HostApp.waitFor(() -> HostApp.findText(activity.findViewById(R.id.tickeos_content), text) != null);
        return HostApp.findText(activity.findViewById(R.id.tickeos_content), text);
    }
}
