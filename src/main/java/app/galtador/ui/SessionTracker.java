/*
 * Reads and updates two values in the app's private preferences: resume stamps the time of each
 * resume and raises the counter when the previous stamp is older than SESSION_GAP, and
 * getSessionCount reads that counter.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.SharedPreferences;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * Counts the uses of the app: a resume more than 30 minutes after the last one starts a new use.
 * The count and the time of the last resume are kept in the app preferences.
 */
public final class SessionTracker {

    private static final long SESSION_GAP = 30 * 60 * 1000L;
    private static final String KEY_LAST_RESUME = "session_last_resume";
    private static final String KEY_COUNT = "session_count";

    private SessionTracker() {
    }

    public static void resume() {
        SharedPreferences prefs = EosApplication.getInstance()
                .getSharedPreferences(AppInfo.getPreferencesName(), Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit().putLong(KEY_LAST_RESUME, now);
        // The old stamp comes from prefs, not from the pending editor, so the new time does not
        // hide it. With no stamp yet, the default 0 makes the first resume count, and a resume 45
        // minutes after the last also adds one.
        if (now - prefs.getLong(KEY_LAST_RESUME, 0L) > SESSION_GAP) {
            editor.putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1);
        }
        editor.apply();
    }

    /**
     * @return how many uses were counted
     */
    public static int getSessionCount() {
        return EosApplication.getInstance()
                .getSharedPreferences(AppInfo.getPreferencesName(), Context.MODE_PRIVATE)
                .getInt(KEY_COUNT, 0);
    }
}
