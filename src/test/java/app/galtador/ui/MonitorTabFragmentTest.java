/*
 * Tests the departure monitor tab against the stub content server. Every test starts with
 * showDepartures, which does four things in order: it opens the monitor tab, fixes the app's
 * server clock at a set moment tomorrow, fetches the same departures from the stub to use as
 * expected values, and cancels the second departure before running the search. The field expected
 * is filled there and read by state and planned, so those two helpers work only after
 * showDepartures has run. The tests then check the order and time text of the rows, the reminder
 * bell with its alarm, and the notification that a due alarm raises.
 */
package app.galtador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.galtador.notification.NotificationScheduler;
import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MonitorTabFragmentTest {

    /**
     * Set by showDepartures; the bell tests use it to reach the scheduler and the system services.
     */
    private MainTabActivity activity;
    /** The stub's departures of Hauptbahnhof at the time the monitor asks. */
    private JsonArray expected;

    /**
     * The monitor tab at 10:00:20 tomorrow (content-server time) showing the departures of
     * Hauptbahnhof, the second one cancelled.
     */
    private RecyclerView showDepartures() throws Exception {
        activity = HostApp.openTab("monitor");
        // The moment is built in the device's zone and converted to epoch milliseconds; taking the
        // next day keeps it later than the device clock on whatever day the test runs.
        long time = LocalDate.now().plusDays(1).atTime(10, 0, 20).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // From here the app's clock, read through TimeProvider, follows this moment rather than
        // the device time; the bell test depends on the gap between the two clocks.
        TimeProvider.getInstance().setServerTime(time);
        // Asks the stub for the same stop and time the monitor will request, so row i of the list
        // can be compared with element i of expected.
        try (InputStream in = new URL(TestApplication.content().getBaseUrl() + "/departures?stop=Hauptbahnhof&time=" + time).openStream()) {
            expected = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("departures");
        }
        // This must come before the search is clicked so the app's request sees the cancellation;
        // expected was fetched earlier and does not carry it, which is why the first test picks
        // out row 1 by its index.
        TestApplication.content().getState().getTransit().cancel(state(1).get("title").getAsString(), "Hauptbahnhof",
                planned(1), "Staff shortage");
        ((EditText) activity.findViewById(R.id.et_stop)).setText("Hauptbahnhof");
        activity.findViewById(R.id.btn_search).performClick();
        RecyclerView list = activity.findViewById(R.id.listview);
        // The tests read rows 0 to 3, so the wait lasts until at least four rows are laid out, for
        // at most 10 s.
        assertTrue(HostApp.waitFor(() -> list.getChildCount() >= 4));
        return list;
    }

    /**
     * Reads the state object of departure i from expected; this fails with a NullPointerException
     * if showDepartures has not run yet.
     */
    private JsonObject state(int i) {
        return expected.get(i).getAsJsonObject().getAsJsonObject("state");
    }

    /**
     * The planned time is in epoch milliseconds, the same unit as the server time, so it can be
     * subtracted from currentTimeMillis directly.
     */
    private long planned(int i) {
        return state(i).get("planned").getAsLong();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void departuresInTimeOrderWithCancelledMarkedAndTimeStyleToggled() throws Exception {
        RecyclerView list = showDepartures();
        // Read once, so every row's countdown is computed against the same instant.
        long now = TimeProvider.getInstance().currentTimeMillis();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows must be in order of planned time; equal times are allowed.
            assertTrue(i == 0 || planned(i) >= planned(i - 1));
            assertTrue(text(row, R.id.tv_terminus).contains(state(i).get("subtitle").getAsString()));
            String clock = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(planned(i)));
            // Integer division truncates the result. Planned 10:05:00 against now 10:00:20 gives
            // 280000 / 60000 = 4, shown as "in 4 min"; anything under 60 s gives 0, shown as
            // "now".
            long minutes = (planned(i) - now) / 60000;
            // Row 1 is the cancelled departure, so it shows its clock time and the cancellation
            // note instead of a countdown.
            assertEquals(i == 1 ? "at " + clock + "\nDeparture cancelled" : minutes == 0 ? "now" : "in " + minutes + " min",
                    text(row, R.id.tv_time));
        }

        // a tap on a time shows every departure by its clock time and real-time delay
        list.getChildAt(0).findViewById(R.id.tv_time).performClick();
        // The tap was on row 0, but row 2 is checked, which shows that the switch to clock time
        // plus delay applies to the whole list and not just the tapped row.
        assertTrue(HostApp.waitFor(() -> text(list.getChildAt(2), R.id.tv_time).equals(
                DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(planned(2))) + "\n+ 0 min")));
    }

    @Test
    public void bellSetsAndCancelsAReminderOneIntervalBeforeTheDeparture() throws Exception {
        RecyclerView list = showDepartures();
        // Row 3's bell must be visible before it can be tapped.
        View bell = list.getChildAt(3).findViewById(R.id.img_alarm);
        assertEquals(View.VISIBLE, bell.getVisibility());
        NotificationScheduler scheduler = NotificationScheduler.getInstance(activity);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        bell.performClick();
        assertEquals(1, scheduler.getActiveAlarms().size());
        // The alarm is stored with the departure's planned time in server-clock milliseconds.
        assertEquals(planned(3), scheduler.getActiveAlarms().get(0).getDepartureTime());
        // due the reminder interval (1 minute unless set) ahead, in device time
        long due = planned(3) - 60000 - (TimeProvider.getInstance().currentTimeMillis() - System.currentTimeMillis());
        // Subtracting the clock offset turns the server-clock due time into device time. With an
        // offset of one day, the trigger lands one day earlier than planned(3) minus 60 s. The
        // 1000 ms tolerance covers the time that passes between the two clock reads.
        assertEquals(due, alarms.getNextScheduledAlarm().getTriggerAtMs(), 1000);

        // A second tap on the same bell toggles the reminder off, removing it from both the
        // scheduler and the alarm manager.
        bell.performClick();
        assertTrue(scheduler.getActiveAlarms().isEmpty());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void dueReminderIsNotifiedOnceAndForgotten() throws Exception {
        RecyclerView list = showDepartures();
        list.getChildAt(3).findViewById(R.id.img_alarm).performClick();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        // Sends the alarm's PendingIntent, as the alarm manager would at the trigger time.
        alarms.getNextScheduledAlarm().operation.send();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The delivery runs through the looper, so the test waits until exactly one notification
        // has been posted.
        assertTrue(HostApp.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(state(3).get("title").getAsString() + " to " + state(3).get("subtitle").getAsString() + " departs soon",
                shown.extras.getString(Notification.EXTRA_TITLE));
        // Once the alarm has fired, the scheduler no longer keeps it.
        assertTrue(NotificationScheduler.getInstance(activity).getActiveAlarms().isEmpty());
    }
}
