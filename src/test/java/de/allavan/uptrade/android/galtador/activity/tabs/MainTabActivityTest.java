/*
 * Drives MainTabActivity as a user would, mostly through HostApp. The local helpers read tab ids
 * straight from the activity's drawerList and tabAdapter fields and tap drawer rows by id. They
 * wait first because the manifest's menu tabs are added to the drawer later than the built-in
 * ones. The tests cover the first tab and drawer order, a deep link through LinkStartActivity, a
 * setting kept across a new launch, back navigation, manifest pages and the hand-over to the
 * ticket dashboard.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.galtador.ui.AppSettings;
import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.rendavia.mticket.TickeosActivity;

/**
 * The host app's frame as a user reaches it: start, drawer, deep link, settings, menu pages from
 * the content server's manifest and the ticket tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MainTabActivityTest {

    /**
     * Returns the tabId of every MainTab in the drawer, in adapter order.
     */
    private static List<String> drawerTabs(MainTabActivity activity) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < activity.drawerList.getCount(); i++) {
            ids.add(((MainTab) activity.drawerList.getItemAtPosition(i)).tabId);
        }
        return ids;
    }

    /** Taps the tab's row in the drawer, once the drawer lists it (menu pages come with the manifest). */
    private static void open(MainTabActivity activity, String tabId) {
        // Fails the test if the tab is not listed within 10 s.
        assertTrue(HostApp.waitFor(() -> drawerTabs(activity).contains(tabId)));
        int position = drawerTabs(activity).indexOf(tabId);
        // The click is made with no row view and the position as the id; the activity only needs
        // the position.
        activity.drawerList.performItemClick(null, position, position);
        // The result is ignored; the caller's own assertions detect a tab that never became
        // current.
        HostApp.waitFor(() -> tabId.equals(activity.tabAdapter.getCurrentTabId()));
    }

    /**
     * Searches depth-first, pre-order, and returns the first view of the type, the root included;
     * unlike HostApp.findText it ignores visibility.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startsOnTheTimetableWithTheDrawerListingTheTabs() {
        MainTabActivity activity = HostApp.launch();

        assertEquals("timetable", activity.tabAdapter.getCurrentTabId());
        assertNotNull(activity.findViewById(R.id.input_start));
        // The manifest entries arrive later than the built-in tabs, so the test waits for them
        // before checking the order.
        assertTrue(HostApp.waitFor(() -> drawerTabs(activity).containsAll(Arrays.asList("more.news", "more.links"))));
        // The seven built-in tabs come first and in this fixed order; the manifest's tabs follow
        // after them.
        assertEquals(Arrays.asList("timetable", "monitor", "surrounding", "mticket", "maps", "reports", "settings"),
                drawerTabs(activity).subList(0, 7));
        // Passing null as the convertView makes the adapter build a fresh row for the check.
        TextView firstRow = activity.drawerList.getAdapter().getView(0, null, activity.drawerList).findViewById(R.id.tv_text);
        assertEquals("Timetable", firstRow.getText().toString());
    }

    /** The link goes through LinkStartActivity and wins over the last tab; its search is run. */
    @Test
    public void deepLinkOpensTheTimetableWithItsJourney() {
        // The stored last tab is settings, so opening on the timetable shows that the link takes
        // precedence.
        AppSettings.getInstance().setCurrentTab("settings");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("galtador://journeylink.example/search?submit=true&start=Hauptbahnhof&dest=Marktplatz"));
        // setup runs the trampoline through resume; it starts the next activity and finishes.
        Activity trampoline = Robolectric.buildActivity(LinkStartActivity.class, link).setup().get();
        Intent forwarded = shadowOf(trampoline).getNextStartedActivity();
        assertTrue(trampoline.isFinishing());

        // Building the main activity from the forwarded intent lets it see the link's data.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, forwarded).setup().get();

        // tv_times appears only when a search result is shown, since the link carries submit=true.
        assertTrue(HostApp.waitFor(() -> activity.findViewById(R.id.tv_times) != null));
        assertEquals("timetable", activity.tabAdapter.getCurrentTabId());
        assertNotNull(HostApp.findText(activity.getWindow().getDecorView(), "Hauptbahnhof"));
    }

    /**
     * Clicks the row that holds the title, then idles the looper so the screen or dialog the click
     * opens is shown.
     */
    private static void tapRow(Activity activity, String title) {
        ((View) HostApp.findText(activity.getWindow().getDecorView(), title).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A setting in the search section, changed in its dialog; a new start shows it kept. */
    @Test
    public void settingsTabChangesAndKeepsASetting() {
        MainTabActivity activity = HostApp.launch();
        open(activity, "settings");
        tapRow(activity, "Search");
        tapRow(activity, "Departure times");
        // The latest dialog is the departure-time choice; the item at index 1 is picked.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
        // The choice is stored as soon as it is picked, with no further confirmation.
        assertEquals(1, AppSettings.getInstance().getDepartureTimeStyle());
        activity.onBackPressed();
        assertTrue(HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), "Confirm closing") != null));

        // A second launch in the same test reads the stored setting, and the search section then
        // shows the chosen style.
        MainTabActivity again = HostApp.launch();
        open(again, "settings");
        tapRow(again, "Search");
        assertNotNull(HostApp.findText(again.getWindow().getDecorView(), "Absolute (at hh:mm)"));
    }

    /** Back leaves an opened tab for the last one, then asks before the app closes. */
    @Test
    public void backReturnsToTheLastTabThenAsksBeforeClosing() {
        MainTabActivity activity = HostApp.launch();
        open(activity, "settings");

        // The first back leaves the opened tab and returns to the timetable it was opened from.
        activity.onBackPressed();
        assertEquals("timetable", activity.tabAdapter.getCurrentTabId());
        // The second back only shows the closing prompt; the activity keeps running until the
        // prompt is confirmed.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** A webview page and a list page from the stub manifest's menu; the list's browser link leaves the app. */
    @Test
    public void menuPagesFromTheManifestOpen() {
        MainTabActivity activity = HostApp.launch();

        open(activity, "more.news");
        WebView page = (WebView) find(activity.getWindow().getDecorView(), WebView.class);
        // The news page loads its URL relative to the stub content server's base URL.
        assertEquals(TestApplication.content().getBaseUrl() + "/pages/news", shadowOf(page).getLastLoadedUrl());

        open(activity, "more.links");
        ListView list = activity.findViewById(R.id.listview);
        // The links page from the stub manifest has exactly one entry.
        assertTrue(HostApp.waitFor(() -> list.getChildCount() == 1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The click must start an ACTION_VIEW intent for the entry's address, which leaves the
        // app.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://galtador.example/", browser.getDataString());
    }

    /** The ticket tab starts the library's dashboard for result 33; only its result 3 closes the app. */
    @Test
    public void mticketTabOpensTheDashboard() {
        MainTabActivity activity = HostApp.launch();
        open(activity, "mticket");
        // The tab starts the dashboard for a result rather than showing a screen of its own.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TickeosActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(33, started.requestCode);

        // Builds the dashboard from the very intent the tab sent, to check that it starts and
        // inflates its layout.
        Activity dashboard = Robolectric.buildActivity(TickeosActivity.class, started.intent).setup().get();
        assertTrue(HostApp.waitFor(() -> dashboard.findViewById(R.id.dashboard_pull_to_refresh_layout) != null));

        // receiveResult delivers the result as if the dashboard had returned it; a cancel leaves
        // the app open.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(started.intent, 3, null);
        assertTrue(activity.isFinishing());
    }
}
