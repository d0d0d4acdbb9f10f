/*
 * Reads and writes app preferences in one private file, encrypting each string value with a cipher
 * key built from the entry's own key string. The typed getters go through getString, which
 * decrypts, and then parse the text. saveString encrypts before writing, while contains and
 * removeValue act on the raw entry without using the cipher.
 */
package de.rendavia.mticket.sharedprefs;

import android.content.Context;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.crypto.CipherUtil;
import de.rendavia.mticket.crypto.PrefCipherKey;

/**
 * Methods to access values from shared preferences file.
 *
 */
public class SharedPrefs
{
    public static String getString(Context context, MobileShopPrefKey key, String defValue)
    {
        if (context == null)
        {
            return defValue;
        }

        // When the entry is absent, the platform hands back defValue itself, which the next check
        // returns without decrypting.
        String value = context.getSharedPreferences(SharedPrefs.PREF_NAME, Context.MODE_PRIVATE)
                .getString(key.getKey(), defValue);

        if (value == null || value.equals(defValue))
        {
            return defValue;
        }

        // The stored key string doubles as the alias, so each entry is decrypted with a key built
        // the same way as the one saveString encrypted it with.
        String alias = key.getKey();
        PrefCipherKey cipherKey = new PrefCipherKey(context, alias);

        return CipherUtil.decrypt(value, cipherKey);
    }

    public static Long getLong(Context context, MobileShopPrefKey key, long defValue)
    {
        // The default travels as text: defValue 0 becomes "0" and, if nothing is stored, is parsed
        // back to 0. A decrypted value that is not a number makes Long.valueOf throw
        // NumberFormatException.
        String value = getString(context, key, String.valueOf(defValue));
        return Long.valueOf(value);
    }

    public static boolean getBoolean(Context context, MobileShopPrefKey key, boolean defValue)
    {
        String value = getString(context, key, String.valueOf(defValue));
        // parseBoolean yields true only for "true", ignoring case, so any other decrypted text
        // reads as false.
        return Boolean.parseBoolean(value);
    }

    public static void saveString(Context context, MobileShopPrefKey key, String value)
    {
        if (context != null)
        {
            String alias = key.getKey();
            PrefCipherKey cipherKey = new PrefCipherKey(context, alias);
            String encryptedValue = CipherUtil.encrypt(value, cipherKey);
            // commit writes synchronously, so the value is on disk when this method returns.
            context.getSharedPreferences(SharedPrefs.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putString(key.getKey(), encryptedValue).commit();
        }
        else
        {
            LogCat.e("SharedPrefs", "saveString called with context == null");
        }
    }

    public static boolean contains(Context context, MobileShopPrefKey key)
    {
        return context != null && context.getSharedPreferences(SharedPrefs.PREF_NAME, Context.MODE_PRIVATE).contains(key.getKey());
    }

    public static void removeValue(Context context, MobileShopPrefKey key)
    {
        if (context != null)
        {
            context.getSharedPreferences(SharedPrefs.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .remove(key.getKey()).commit();
        }
        else
        {
            LogCat.e("SharedPrefs", "removeValue called with context == null");
        }
    }

    private static final String PREF_NAME = "mTicketPrefs";
}
