package de.rendavia.mticket.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClockTest {

    private final Context context = RuntimeEnvironment.getApplication();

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
        assertEquals(60 * 60 * 1000.0, Clock.getServerTimeOffset(), 5000);

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertEquals(serverTime + 5 * 60 * 1000L, Clock.now());
        assertEquals(String.valueOf(serverTime), SharedPrefs.getString(context, MobileShopPrefKey.SERVER_TIME, null));
    }

    @Test
    public void ticketSyncIsDueWithoutOneAfterTwentyMinutesAndAfterARestart() {
        assertTrue(Clock.isSyncDue(context));

        long elapsed = SystemClock.elapsedRealtime();
        SharedPrefs.saveString(context, MobileShopPrefKey.LAST_TICKET_SYNC, String.valueOf(elapsed));
        assertFalse(Clock.isSyncDue(context));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(19));
        assertFalse(Clock.isSyncDue(context));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertTrue(Clock.isSyncDue(context));

        // a reading ahead of the elapsed realtime now was taken before the device restarted
        SharedPrefs.saveString(context, MobileShopPrefKey.LAST_TICKET_SYNC, String.valueOf(SystemClock.elapsedRealtime() + 1000));
        assertTrue(Clock.isSyncDue(context));
    }
}
