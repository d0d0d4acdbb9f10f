package de.rendavia.mticket.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's time source. Every answer of the server carries its time in the Date header;
 * {@link #updateServerTime} keeps that time together with the elapsed-realtime reading it belongs
 * to, and {@link #now()} carries it forward on the elapsed-realtime clock, so a wrong or changed
 * device clock does not move ticket times. Without such a reading (none yet, or one from before
 * the last reboot) the device clock plus the last known server offset is used.
 * <p>
 * The clock also reads the sync bookkeeping kept in the preferences: the product (manifest) and
 * ticket sync times are {@link SystemClock#elapsedRealtime()} readings taken when the sync
 * finished, stored under LAST_MANIFEST_SYNC and LAST_TICKET_SYNC; a missing value reads as -1, no
 * sync yet.
 */
public class Clock {

    /**
     * Time after which the tickets are synced again on their own: 20 minutes.
     */
    public static final long SYNC_INTERVAL = 20 * 60 * 1000L;

    /**
     * A server time that moves the clock by at least this much is told to the listeners. The Date
     * header counts whole seconds, so smaller moves are only the header's rounding.
     */
    private static final long CHANGE_THRESHOLD = 60 * 1000L;

    private static final List<TimeChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Elapsed realtime when the last request was sent, -1 before the first.
     */
    private static volatile long requestElapsed = -1;

    /**
     * Server time in epoch milliseconds at the elapsed realtime serverElapsed; serverElapsed is -1
     * while there is no usable reading.
     */
    private static long serverTime;
    private static long serverElapsed = -1;

    /**
     * Server time minus device time, from the last reading.
     */
    private static long offset;

    private static boolean initialized;

    /**
     * Loads the last server time reading and listens to changes of the device's time and zone.
     * Later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        final Context appContext = context.getApplicationContext();
        offset = SharedPrefs.getLong(appContext, MobileShopPrefKey.SERVER_TIME_OFFSET, 0);
        long elapsed = SharedPrefs.getLong(appContext, MobileShopPrefKey.SERVER_TIME_ELAPSED_SYSTEM, -1);
        // A reading from before the last reboot is not used: it was taken under another boot
        // count, or (where the system counts no boots) it lies ahead of the elapsed realtime now.
        // The stored offset stands in for it.
        if (elapsed >= 0 && elapsed <= SystemClock.elapsedRealtime()
                && SharedPrefs.getLong(appContext, MobileShopPrefKey.SERVER_TIME_BOOT, -1) == bootCount(appContext)) {
            serverTime = SharedPrefs.getLong(appContext, MobileShopPrefKey.SERVER_TIME, 0);
            serverElapsed = elapsed;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                notifyListeners(now());
            }
        }, filter);
    }

    /**
     * @return the current time in epoch milliseconds
     */
    public static synchronized long now() {
        if (serverElapsed >= 0) {
            return serverTime + SystemClock.elapsedRealtime() - serverElapsed;
        }
        return System.currentTimeMillis() + offset;
    }

    /**
     * @return a calendar in the default zone set to {@link #now()}
     */
    public static Calendar calendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now());
        return calendar;
    }

    /**
     * @return the current difference of the server's time to the device's, in milliseconds
     */
    public static long getServerTimeOffset() {
        return now() - System.currentTimeMillis();
    }

    /**
     * Notes that a request goes out now; the next {@link #updateServerTime} takes the server's
     * time as read halfway between this moment and the answer.
     */
    public static void markRequestTime() {
        requestElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * Takes the server's time from an answer.
     *
     * @param context        context for the preferences
     * @param serverTime     the server's time in epoch milliseconds
     * @param elapsedRealtime {@link SystemClock#elapsedRealtime()} when the answer was read
     */
    public static void updateServerTime(Context context, long serverTime, long elapsedRealtime) {
        long sent = requestElapsed;
        long reference = sent >= 0 && sent <= elapsedRealtime ? (sent + elapsedRealtime) / 2 : elapsedRealtime;
        long before;
        long newOffset;
        synchronized (Clock.class) {
            before = now();
            Clock.serverTime = serverTime;
            Clock.serverElapsed = reference;
            newOffset = serverTime - (System.currentTimeMillis() - (SystemClock.elapsedRealtime() - reference));
            Clock.offset = newOffset;
        }
        SharedPrefs.saveString(context, MobileShopPrefKey.SERVER_TIME, String.valueOf(serverTime));
        SharedPrefs.saveString(context, MobileShopPrefKey.SERVER_TIME_ELAPSED_SYSTEM, String.valueOf(reference));
        SharedPrefs.saveString(context, MobileShopPrefKey.SERVER_TIME_OFFSET, String.valueOf(newOffset));
        SharedPrefs.saveString(context, MobileShopPrefKey.SERVER_TIME_BOOT, String.valueOf(bootCount(context)));

        if (Math.abs(now() - before) >= CHANGE_THRESHOLD) {
            notifyListeners(before);
        }
    }

    /**
     * @return the number of the device's boots, or -1 where the system does not count them
     */
    private static int bootCount(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
    }

    /**
     * @return the elapsed realtime of the last product (manifest) sync, or -1 if there was none
     */
    public static long getLastProductSyncOffset(Context context) {
        return SharedPrefs.getLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, -1);
    }

    /**
     * @return the elapsed realtime of the last ticket sync, or -1 if there was none
     */
    public static long getLastTicketSyncOffset(Context context) {
        return SharedPrefs.getLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, -1);
    }

    public static boolean isFirstTicketSync(Context context) {
        return getLastTicketSyncOffset(context) < 0;
    }

    /**
     * A ticket sync is due when there was none, when the last one is {@link #SYNC_INTERVAL} or
     * more ago, or when its elapsed realtime lies ahead of the one now (the device was restarted
     * since).
     */
    public static boolean isSyncDue(Context context) {
        long last = getLastTicketSyncOffset(context);
        long elapsed = SystemClock.elapsedRealtime();
        return last < 0 || last > elapsed || elapsed - last >= SYNC_INTERVAL;
    }

    /**
     * The anonymous purchase setting: "none" (no anonymous purchase), "active", "active_ask" (the
     * user is asked to log in each time) or "active_remember" (the user's choice is kept).
     *
     * @return the stored setting, "none" while there is none
     */
    public static String getAnonymousType(Context context) {
        return SharedPrefs.getString(context, MobileShopPrefKey.ANONYMOUS_TYPE, "none");
    }

    public static void addListener(TimeChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(TimeChangeListener listener) {
        listeners.remove(listener);
    }

    private static void notifyListeners(final long referenceTime) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TimeChangeListener listener : listeners) {
                    listener.onTimeChanged(referenceTime);
                }
            }
        });
    }
}
