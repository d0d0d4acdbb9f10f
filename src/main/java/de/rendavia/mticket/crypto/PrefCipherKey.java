package de.rendavia.mticket.crypto;

import android.content.Context;

/**
 * The key of one encrypted preference: bound to the app's secret, its package and the
 * preference's alias, so a value only decrypts under the preference it was stored for.
 */
public class PrefCipherKey extends CryptoContext {

    public PrefCipherKey(Context context, String alias) {
        super(context, "pref|" + context.getPackageName() + "|" + alias);
    }
}
