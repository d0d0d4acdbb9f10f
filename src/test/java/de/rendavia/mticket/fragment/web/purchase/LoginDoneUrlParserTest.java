/*
 * Robolectric test of LoginDoneUrlParser, which reads the username, the remember flag and the
 * Base64-encoded authorization entries from the query of a login done URL. Robolectric supplies
 * android.util.Base64 for building the authorization value.
 */
package de.rendavia.mticket.fragment.web.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import de.rendavia.mticket.model.login.AuthHeaderEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The login done URL's query, as UrlUtils.parseQuery splits it for the login page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginDoneUrlParserTest {

    @Test
    public void readsUsernameRememberFlagAndPaddedAuthorization() throws Exception {
        String json = "{\"authorizations\":[{\"header\":{\"name\":\"Authorization\",\"value\":\"token-1\"}}]}";
        // NO_WRAP keeps the encoded value on one line. The endsWith check makes sure this value
        // really carries "=" padding, which is the case under test.
        String authorization = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(authorization.endsWith("="));
        // The query holds the percent escapes %2B and %40, a second username parameter, and the
        // raw padded authorization.
        LoginDoneUrlParser parser = new LoginDoneUrlParser("http://127.0.0.1/web/login/done?username=anna%2Bb%40example.org"
                + "&remember_login=false&username=other&authorization=" + authorization);

        // %2B decodes to a plus sign and not a space, and the first username wins over the later
        // one.
        assertEquals("anna+b@example.org", parser.getUsername());
        assertFalse(parser.shouldRememberLogin());
        List<AuthHeaderEntry> entries = parser.getAuthorizations();
        assertEquals("Authorization", entries.get(0).getAuthHeader().getName());
        assertEquals("token-1", entries.get(0).getAuthHeader().getValue());

        // A flag with no value reads as false, a missing authorization gives null, and a missing
        // username makes getUsername throw.
        LoginDoneUrlParser bare = new LoginDoneUrlParser("http://127.0.0.1/web/login/done?remember_login");
        assertFalse(bare.shouldRememberLogin());
        assertEquals(null, bare.getAuthorizations());
        assertThrows(Exception.class, bare::getUsername);
    }
}
