/*
 * UI tests of the dashboard that run under Robolectric with TestApplication and its stub backend.
 * Each test buys tickets through TicketPurchases, opens the dashboard from the host app with a
 * purchase id, and then checks the view tree. Work that runs in the background is awaited with
 * HostApp.waitFor, which polls a condition and reports whether it came true.
 */
package de.rendavia.mticket.fragment.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.galtador.ui.R;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.ticket.TickeosTicketActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DashboardFragmentTest {

    /**
     * One day in milliseconds (86,400,000); it dates a purchase two days ahead.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The host's mticket tab opens the dashboard, whose syncs store the issued tickets: it shows the
     * newest ticket whose validity has begun (not the newer one for the day after tomorrow), offers
     * the list of all valid tickets and lists the stub's categories.
     */
    @Test
    public void listsValidTicketsAndCategories() throws Exception {
        String single = TicketPurchases.buy("single", System.currentTimeMillis());
        // This purchase is newer than the single ride, but its validity begins two days from now,
        // so it must not be the ticket the dashboard shows.
        String future = TicketPurchases.buy("day", System.currentTimeMillis() + 2 * DAY);
        // get() gives the TickeosActivity showing the dashboard; the checks run on its decor view.
        View root = TicketPurchases.openDashboardFromHost(single).get().getWindow().getDecorView();

        ViewGroup panel = root.findViewById(R.id.ticket_list_panel);
        assertTrue(panel.isShown());
        assertEquals("Einzelfahrt", ((TextView) panel.findViewById(R.id.tickeos_row_ticket_name)).getText().toString());
        // The future ticket's purchase id must appear nowhere in the view tree.
        assertNull(HostApp.findText(root, future));
        // The button for the list of all tickets appears only after background loading, so the
        // test polls for it instead of asserting at once.
        assertTrue(HostApp.waitFor(() -> root.findViewById(R.id.tickeos_show_ticketlist).getVisibility() == View.VISIBLE));
        for (String category : new String[]{"Einzeltickets", "Zeitkarten", "Veranstaltungen"}) {
            assertNotNull(category, HostApp.findText(root.findViewById(R.id.all_products_panel), category));
        }
    }

    /** A finger lifted in the middle of a ticket row (not on its margin) opens that ticket. */
    @Test
    public void tapInTheRowOpensTheTicket() throws Exception {
        String single = TicketPurchases.buy("single", System.currentTimeMillis());
        TickeosActivity activity = TicketPurchases.openDashboardFromHost(single).get();
        View name = activity.findViewById(R.id.ticket_list_panel).findViewById(R.id.tickeos_row_ticket_name);
        // getLocationInWindow gives the name view's top-left corner in window coordinates; half
        // its width and height are added to hit its centre.
        int[] at = new int[2];
        name.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // Sends a down and an up event with the same time and point through the decor view, as a
        // real tap would, so the views' own touch handling picks the row.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + name.getWidth() / 2f, at[1] + name.getHeight() / 2f, 0));
        }
        HostApp.waitFor(() -> true);
        // getNextStartedActivity returns the intent the activity fired; its component must be the
        // ticket screen.
        assertEquals(TickeosTicketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logging out takes the user's bought ticket off the open dashboard. */
    @Test
    public void logoutTakesTheUsersTicketOffTheDashboard() throws Exception {
        String single = TicketPurchases.buy("single", System.currentTimeMillis());
        TickeosActivity activity = TicketPurchases.openDashboardFromHost(single).get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(HostApp.findText(root, single));

        // Logout completes in the background: the test first polls for the logged-out state, then
        // for the row to leave the dashboard.
        TickeosLibrary.logoutCurrentUser(activity);
        assertTrue(HostApp.waitFor(() -> !TickeosLibrary.isUserLoggedIn(activity)));
        assertTrue(HostApp.waitFor(() -> HostApp.findText(root, single) == null));
    }
}
