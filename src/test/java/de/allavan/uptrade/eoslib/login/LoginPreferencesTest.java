/*
 * Checks that LoginPreferences keeps a password only when a login asks to stay logged in, and that
 * it then never stores the password as plain text.
 */
package de.allavan.uptrade.eoslib.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginPreferencesTest {

    /** The password is kept only to stay logged in, and then not as plain text. */
    @Test
    public void passwordIsKeptOnlyToStayLoggedInAndEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        LoginPreferences preferences = new LoginPreferences(context);
        // The third argument of onLogin decides whether the password is kept; false must leave
        // getPassword null.
        preferences.onLogin("anna", "anna-secret", false);
        assertNull(preferences.getPassword());

        preferences.onLogin("anna", "anna-secret", true);
        assertEquals("anna-secret", preferences.getPassword());
        // Turns every entry of the preferences file into one string, so the plain password under
        // any key or value fails the test.
        assertFalse(context.getSharedPreferences("mTicketPreferences", Context.MODE_PRIVATE).getAll().toString().contains("anna-secret"));
    }
}
