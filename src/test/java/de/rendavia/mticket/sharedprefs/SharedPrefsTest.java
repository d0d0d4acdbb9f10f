/*
 * A Robolectric test writes two values through SharedPrefs, reads them back, and then inspects the
 * raw preference file for the stored form. The string stored under a key must not contain the
 * plain value. The same string copied under another key must not decrypt there, so getString
 * returns null rather than the default.
 */
package de.rendavia.mticket.sharedprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPrefsTest {

    @Test
    public void valuesAreStoredEncryptedAndReadBackUnderTheirOwnKeyOnly() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.saveString(context, MobileShopPrefKey.ACTIVE_BACKEND, "sbs-live");
        SharedPrefs.saveString(context, MobileShopPrefKey.LAST_TICKET_SYNC, "1234");

        assertEquals("sbs-live", SharedPrefs.getString(context, MobileShopPrefKey.ACTIVE_BACKEND, null));
        // The value is saved as a string and read back as a Long through getLong, which parses the
        // stored text.
        assertEquals(Long.valueOf(1234), SharedPrefs.getLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, -1));

        // The raw file is opened by name, so that name has to match the file SharedPrefs writes
        // to; otherwise stored would be null.
        SharedPreferences file = context.getSharedPreferences("mTicketPrefs", Context.MODE_PRIVATE);
        String stored = file.getString(MobileShopPrefKey.ACTIVE_BACKEND.getKey(), null);
        assertFalse(stored.contains("sbs-live"));
        // a stored value copied under another preference does not decrypt there
        file.edit().putString(MobileShopPrefKey.CUSTOMER_LANGUAGE.getKey(), stored).commit();
        // The result is null, not the default "en", which shows that a value failing to decrypt is
        // reported as null.
        assertNull(SharedPrefs.getString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, "en"));
    }
}
