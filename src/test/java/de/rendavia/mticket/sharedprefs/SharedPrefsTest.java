/*
 * Checks that SharedPrefs writes values encrypted into the "mTicketPrefs" file and ties each
 * stored value to its own preference key. The test saves two values, reads them back, then
 * inspects the raw stored string directly. It copies that string under another key and also
 * decrypts it with AES-GCM under a SHA-256 key built from the package and preference names.
 */
package de.rendavia.mticket.sharedprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPrefsTest {

    @Test
    public void valuesAreStoredEncryptedAndReadBackUnderTheirOwnKeyOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.saveString(context, MobileShopPrefKey.ACTIVE_BACKEND, "sbs-live");
        SharedPrefs.saveString(context, MobileShopPrefKey.LAST_TICKET_SYNC, "1234");

        assertEquals("sbs-live", SharedPrefs.getString(context, MobileShopPrefKey.ACTIVE_BACKEND, null));
        // The value was saved as the string "1234", so getLong has to parse it to return 1234
        // rather than the default -1.
        assertEquals(Long.valueOf(1234), SharedPrefs.getLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, -1));

        SharedPreferences file = context.getSharedPreferences("mTicketPrefs", Context.MODE_PRIVATE);
        String stored = file.getString(MobileShopPrefKey.ACTIVE_BACKEND.getKey(), null);
        assertFalse(stored.contains("sbs-live"));
        // a stored value copied under another preference does not decrypt there
        file.edit().putString(MobileShopPrefKey.CUSTOMER_LANGUAGE.getKey(), stored).commit();
        // A value that fails to decrypt under this key comes back as null, not as the given
        // default "en".
        assertNull(SharedPrefs.getString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, "en"));

        // nor does it open under a key made from the app's package and the preference's name alone
        byte[] sealed = Base64.decode(stored, Base64.NO_WRAP);
        byte[] guessedKey = MessageDigest.getInstance("SHA-256").digest(("pref|" + context.getPackageName() + "|"
                + MobileShopPrefKey.ACTIVE_BACKEND.getKey()).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 12 bytes at the start of the decoded value are taken as the GCM nonce, with a
        // 128-bit tag.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(guessedKey, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        // The tag check fails, so doFinal throws instead of returning plaintext.
        assertThrows(AEADBadTagException.class, () -> cipher.doFinal(sealed, 12, sealed.length - 12));
    }
}
