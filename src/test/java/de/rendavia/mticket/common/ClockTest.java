/*
 * Tests Clock, a process-wide clock, under Robolectric, where ShadowSystemClock moves elapsed
 * realtime on demand. The tests cover the offset a server time reading sets and how it is saved in
 * SharedPrefs, the dropping of a reading from an earlier boot, and the twenty-minute rule for when
 * a ticket sync is due. Clock keeps static state, so each test leaves it in a known state.
 */
package de.rendavia.mticket.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClockTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Passing the device's current time together with the current elapsed realtime brings the
     * server offset back to about zero.
     */
    @After
    public void backToDeviceTime() {
        // the clock is process-wide: later tests get the device's time again
        Clock.updateServerTime(context, System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }

    /** The server's time, once read, is carried on by elapsed realtime, not by the device clock. */
    @Test
    public void serverTimeSetsTheOffsetAndMovesWithElapsedRealtime() {
        long serverTime = System.currentTimeMillis() + 60 * 60 * 1000L;
        Clock.markRequestTime();
        Clock.updateServerTime(context, serverTime, SystemClock.elapsedRealtime());

        assertEquals(serverTime, Clock.now());
        // The offset is compared as a double; the 5000 ms delta covers the time that passes
        // between reading currentTimeMillis and the update.
        assertEquals(60 * 60 * 1000.0, Clock.getServerTimeOffset(), 5000);

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // Exactly serverTime plus 300000 ms: now() adds the elapsed realtime since the update to
        // the stored server time.
        assertEquals(serverTime + 5 * 60 * 1000L, Clock.now());
        // The raw server time is saved as a decimal string, so it outlasts the process.
        assertEquals(String.valueOf(serverTime), SharedPrefs.getString(context, MobileShopPrefKey.SERVER_TIME, null));
    }

    /** A server time read before the device restarted is not carried on after it, however long the device has been up. */
    @Test
    public void serverTimeFromBeforeARestartIsNotCarriedOn() throws Exception {
        // Stores a reading one day old, taken at elapsed 0 with offset 0 during boot 1.
        SharedPrefs.saveString(context, MobileShopPrefKey.SERVER_TIME, String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
        SharedPrefs.saveString(context, MobileShopPrefKey.SERVER_TIME_ELAPSED_SYSTEM, "0");
        SharedPrefs.saveString(context, MobileShopPrefKey.SERVER_TIME_OFFSET, "0");
        SharedPrefs.saveString(context, MobileShopPrefKey.SERVER_TIME_BOOT, "1");
        // The device now reports boot count 2, so the stored reading belongs to an earlier boot.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 2);
        // An hour of uptime puts the current elapsed realtime ahead of the stored 0, so a plain
        // elapsed comparison would not catch the earlier boot.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));

        // the app starts anew
        Field initialized = Clock.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field serverElapsed = Clock.class.getDeclaredField("serverElapsed");
        serverElapsed.setAccessible(true);
        serverElapsed.set(null, -1L);
        Clock.init(context);

        // Within 5 s of the device time: the day-old reading was dropped instead of giving a time
        // about a day behind.
        assertEquals(System.currentTimeMillis(), Clock.now(), 5000);
    }

    @Test
    public void ticketSyncIsDueWithoutOneAfterTwentyMinutesAndAfterARestart() {
        // With no LAST_TICKET_SYNC stored, a sync is due.
        assertTrue(Clock.isSyncDue(context));

        long elapsed = SystemClock.elapsedRealtime();
        SharedPrefs.saveString(context, MobileShopPrefKey.LAST_TICKET_SYNC, String.valueOf(elapsed));
        assertFalse(Clock.isSyncDue(context));
        // After 19 minutes the sync is not due, and after one more (20 in all) it is, so the
        // boundary lies at twenty minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(19));
        assertFalse(Clock.isSyncDue(context));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertTrue(Clock.isSyncDue(context));

        // a reading ahead of the elapsed realtime now was taken before the device restarted
        SharedPrefs.saveString(context, MobileShopPrefKey.LAST_TICKET_SYNC, String.valueOf(SystemClock.elapsedRealtime() + 1000));
        assertTrue(Clock.isSyncDue(context));
    }
}
