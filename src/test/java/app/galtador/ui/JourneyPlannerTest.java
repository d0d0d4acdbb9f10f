/*
 * Robolectric tests that drive the main activity as a user would: they type a start and a
 * destination, tap search, and wait through HostApp.waitFor for the connection list, dialogs or
 * started activities, because results arrive asynchronously. Helpers read connections from the
 * overview list's adapter, take the latest showing alert dialog that matches a predicate, and find
 * a search in a list of timetables by the id of its start stop. The tests cover ordering and
 * paging, ambiguous and refused stops, history and favourites, sharing, state restore, shortcuts,
 * searching from the device position and the hand-off to the ticket library.
 */
package app.galtador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import de.allavan.uptrade.android.galtador.activity.tabs.LinkStartActivity;
import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.inputview.TimetableHistoryListView;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryProduct;
import de.rendavia.mticket.buyticket.product.ProductFragment;

/**
 * The journey planner (the timetable tab, the app's first screen) as a user reaches it, searching
 * the stub content server's network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class JourneyPlannerTest {

    /** Types the points into the planner and taps search. */
    private static void search(MainTabActivity app, String start, String dest) {
        ((EditText) app.findViewById(R.id.input_start)).setText(start);
        ((EditText) app.findViewById(R.id.input_dest)).setText(dest);
        // The search runs on whatever text was just set; an empty string is still submitted, and
        // the refusal test relies on that.
        app.findViewById(R.id.btn_search).performClick();
    }

    /** The connections shown, once the timetable of the title's search shows. */
    private static List<TimetableEntry> connections(MainTabActivity app, String title) {
        // The wait requires this search's title as well as the list. Otherwise a later search
        // could be read while the previous search's list is still on screen.
        assertTrue(HostApp.waitFor(() -> app.findViewById(R.id.list_overview) != null
                && title.equals(String.valueOf(app.getSupportActionBar().getTitle()))));
        ListView list = app.findViewById(R.id.list_overview);
        List<TimetableEntry> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items come from the adapter, not from the row views, so connections that are
            // scrolled off screen are included too.
            entries.add((TimetableEntry) list.getAdapter().getItem(i));
        }
        return entries;
    }

    private static long departure(TimetableEntry entry) {
        // The raw time value, compared with < and > in the ordering checks.
        return entry.getDepartureTime().getValue();
    }

    private static AlertDialog dialog(Predicate<AlertDialog> shown) {
        // getLatestAlertDialog can still return a dismissed dialog or one from an earlier step, so
        // the wait also requires that it is showing and matches the predicate.
        assertTrue(HostApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shown.test(ShadowAlertDialog.getLatestAlertDialog())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The position of the search from the stop of this id, or -1. */
    private static int indexOf(List<Timetable> timetables, String startId) {
        for (int i = 0; i < timetables.size(); i++) {
            // Compares the id of the route's first point, which is the start. For example, the
            // search from Hafen is found by "hafen".
            if (startId.equals(timetables.get(i).getRoute().getPoint(0).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static String title(Dialog dialog) {
        // String.valueOf turns a missing title into "null" instead of throwing, so predicates can
        // compare the result directly.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void searchShowsConnectionsByDepartureThenTheLaterOnes() {
        MainTabActivity app = HostApp.launch();
        search(app, "Westend", "Nordpark");
        // Four connections are expected for this pair from the stub network.
        List<TimetableEntry> first = connections(app, "Westend, Galtador – Nordpark, Galtador");
        assertEquals(4, first.size());
        // The comparison is strict, so two connections with the same departure value would also
        // fail the check.
        for (int i = 1; i < first.size(); i++) {
            assertTrue(departure(first.get(i - 1)) < departure(first.get(i)));
        }

        app.findViewById(R.id.btn_later).performClick();
        ListView list = app.findViewById(R.id.list_overview);
        // Once the later page replaces the adapter's items, the first item is a different object.
        // Comparing references avoids relying on equals.
        assertTrue(HostApp.waitFor(() -> list.getAdapter().getItem(0) != first.get(0)));
        List<TimetableEntry> later = connections(app, "Westend, Galtador – Nordpark, Galtador");
        assertEquals(4, later.size());
        // The first connection of the later page must leave after the last one of the first page,
        // and the later page must be ordered within itself.
        assertTrue(departure(later.get(0)) > departure(first.get(3)));
        assertTrue(departure(later.get(0)) < departure(later.get(3)));
    }

    @Test
    public void anAmbiguousStopNameAsksWhichStopIsMeant() {
        MainTabActivity app = HostApp.launch();
        search(app, "Westend", "Kirchplatz");
        // The dialog is matched by its title, so no other dialog shown in the meantime is taken
        // for the stop choice.
        AlertDialog choice = dialog(d -> title(d).equals(app.getString(R.string.Request_response_verified_destination)));
        assertEquals(2, choice.getListView().getAdapter().getCount());
        // Index 1 is the second of the two proposals. Its display name carries the town that tells
        // the two stops apart.
        RouteOption neudorf = (RouteOption) choice.getListView().getAdapter().getItem(1);
        assertEquals("Kirchplatz, Neudorf", neudorf.getDisplayName());

        shadowOf(choice).clickOnItem(1);
        // The chosen stop, with its town, becomes the destination in the results title.
        assertTrue(connections(app, "Westend, Galtador – Kirchplatz, Neudorf").size() > 0);
    }

    @Test
    public void aSearchWithoutDestinationOrWithAnUnknownStopIsRefused() {
        MainTabActivity app = HostApp.launch();
        search(app, "Westend", "");
        // An empty destination is refused with the app's own message resource under the error
        // title.
        AlertDialog refused = dialog(d -> title(d).equals(app.getString(R.string.dialog_error_title)));
        assertEquals(app.getString(R.string.route_error_no_destination), shadowOf(refused).getMessage().toString());
        // Dismissed so that the next wait cannot pick up this dialog again.
        refused.dismiss();
        // The planner input is still there, which shows the refusal keeps the user on the planner
        // screen.
        assertNotNull(app.findViewById(R.id.input_start));

        // The content server's reason for a name it does not know.
        search(app, "Westend", "Nirgendwo");
        assertEquals("No stop is named Nirgendwo.",
                shadowOf(dialog(d -> d != refused && title(d).equals(title(refused)))).getMessage().toString());
        assertNotNull(app.findViewById(R.id.input_start));
    }

    @Test
    public void theSearchLandsInTheHistoryAndTheStarMakesItAFavourite() {
        MainTabActivity app = HostApp.launch();
        search(app, "Hafen", "Rathaus");
        connections(app, "Hafen, Galtador – Rathaus, Galtador");
        // Back returns from the results to the planner, where the timetable history shows.
        app.onBackPressed();
        assertTrue(HostApp.waitFor(() -> app.findViewById(R.id.history_timetables) != null));
        TimetableHistoryListView history = app.findViewById(R.id.history_timetables);
        // A one-element array lets the lambda store the position it found, because a lambda can
        // use only effectively final locals.
        int[] position = {-1};
        // The history fills asynchronously, so the index is looked up again on every poll until
        // the search appears.
        assertTrue(HostApp.waitFor(() -> (position[0] = indexOf(history.getList(), "hafen")) >= 0));
        RecyclerView list = history.findViewById(R.id.inputview_list);
        // RecyclerView creates holders only for laid-out rows. The list therefore scrolls to the
        // row, and the main looper runs the layout before the holder is fetched.
        list.scrollToPosition(position[0]);
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position[0]).itemView;
        assertEquals("Hafen", ((TextView) row.findViewById(R.id.tv_startname)).getText().toString());
        assertEquals("Rathaus", ((TextView) row.findViewById(R.id.tv_destname)).getText().toString());
        // The row's star marks this search as a favourite.
        row.findViewById(R.id.img_favorite).performClick();

        // The store itself is checked, so the test covers what was kept and not only how the star
        // looks.
        List<Timetable> stored = FavoriteTimetableStore.getInstance().getAll();
        Timetable hafen = stored.get(indexOf(stored, "hafen"));
        assertTrue(hafen.isFavorite());
        // The destination, at index 1, is kept together with the favourite.
        assertEquals("rathaus", hafen.getRoute().getPoint(1).getId());
    }

    @Test
    public void favouritesOutliveTheHistoryLimit() throws InterruptedException {
        HostApp.launch();
        // The stores keep the searches of earlier tests of this JVM in memory: forgotten, as in a new process.
        FavoriteTimetableStore.getInstance().getAll().forEach(FavoriteTimetableStore.getInstance()::remove);
        FavoritePointStore.getInstance().refresh();
        Route favourite = new ScheduleResponse();
        favourite.setPoint(new NameOption("Kept"), 0);
        favourite.setPoint(new NameOption("Kept too"), 1);
        // The route is first added as a plain search and then updated with the flag true. The
        // checks below expect that as the favourite "*Kept".
        FavoriteTimetableStore.getInstance().add(favourite);
        FavoriteTimetableStore.getInstance().update(new Timetable(favourite, false, 0L), true);
        // The start point is saved with the flag true, which the point checks below expect as
        // "*Kept".
        FavoritePointStore.getInstance().save(new Point(favourite.getPoint(0), true, 0L));
        // i runs from 0 to 20 inclusive, so 21 plain searches and points are added, one more than
        // the 20 asserted. Only "From 0", the oldest, should be dropped.
        for (int i = 0; i <= 20; i++) {
            Route route = new ScheduleResponse();
            route.setPoint(new NameOption("From " + i), 0);
            route.setPoint(new NameOption("To " + i), 1);
            FavoriteTimetableStore.getInstance().add(route);
            FavoritePointStore.getInstance().add(route.getPoint(0));
            // Without the pause, two entries could share a time of use, and which one is oldest
            // would be unclear.
            Thread.sleep(2); // each search at its own time of use
        }

        // The 20 latest plain searches and points stay, the oldest goes; the favourites stay.
        List<String> searches = new ArrayList<>();
        for (Timetable timetable : FavoriteTimetableStore.getInstance().getAll()) {
            searches.add((timetable.isFavorite() ? "*" : "") + timetable.getRoute().getPoint(0).getName());
        }
        // The list's text is the failure message, so a failing run shows what was kept.
        assertTrue(searches.toString(), searches.contains("*Kept") && searches.contains("From 1") && !searches.contains("From 0"));
        // Favourites carry "*" and are left out of the count, so the limit of 20 is checked on
        // plain entries only.
        assertEquals(20, searches.stream().filter(name -> !name.startsWith("*")).count());
        List<String> points = new ArrayList<>();
        for (Point point : FavoritePointStore.getInstance().find(null, null)) {
            points.add((point.isFavorite() ? "*" : "") + point.getPoint().getName());
        }
        assertTrue(points.toString(), points.contains("*Kept") && points.contains("From 1") && !points.contains("From 0"));
        assertEquals(20, points.stream().filter(name -> !name.startsWith("*")).count());
    }

    @Test
    public void aSharedTripsTextListsItsParts() {
        MainTabActivity app = HostApp.launch();
        search(app, "Westend", "Universität");
        connections(app, "Westend, Galtador – Universität, Galtador");
        shadowOf((ListView) app.findViewById(R.id.list_overview)).performItemClick(0);
        // Tapping the first connection opens its dialog, whose title names the start. The positive
        // button shares the trip through a chooser that wraps the send intent.
        dialog(d -> title(d).contains("Westend")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(HostApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The send intent is carried inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String towards = app.getString(R.string.PersonalTimetable_detail_label_direction);
        // The direction word is read from the app's resources, so the expected text matches
        // whatever the resource holds.
        int tram = text.indexOf("Tram 1 " + towards + " Nordpark");
        int bus = text.indexOf("Bus 2 " + towards + " Südring");
        // The tram leg must appear before the bus leg, in the order of the trip. The shared text
        // is the failure message.
        assertTrue(text, tram >= 0 && bus > tram);
    }

    /** After the process was gone, the planner comes back from its saved state with the typed start. */
    @Test
    public void thePlannerComesBackFromItsSavedState() {
        Intent launcher = HostApp.launcherIntent();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, launcher).setup();
        MainTabActivity app = controller.get();
        assertTrue(HostApp.waitFor(() -> app.findViewById(R.id.input_start) != null));
        ((EditText) app.findViewById(R.id.input_start)).setText("Hafen");
        Bundle saved = new Bundle();
        // The activity is paused and stopped before its state is saved, following the order in
        // which the platform saves state.
        controller.pause().stop().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back exercises marshalling, so state that
        // cannot be parcelled fails here as it would after a real process death.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The activity's class loader lets any app Parcelables in the bundle be recreated.
        Bundle restored = parcel.readBundle(MainTabActivity.class.getClassLoader());
        parcel.recycle();

        // A new activity built from the same launcher intent and set up with the restored bundle
        // stands in for the restart.
        MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class, launcher).setup(restored).get();
        assertTrue(HostApp.waitFor(() -> again.findViewById(R.id.input_start) != null));
        assertEquals("Hafen", ((EditText) again.findViewById(R.id.input_start)).getText().toString());
    }

    @Test
    public void aShortcutOpensTheSearchAgain() {
        Intent launcher = HostApp.launcherIntent();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, launcher).setup();
        MainTabActivity app = controller.get();
        // The return value is not asserted here; the connections wait below fails if the planner
        // never shows.
        HostApp.waitFor(() -> app.findViewById(R.id.input_start) != null);
        search(app, "Westend", "Nordpark");
        connections(app, "Westend, Galtador – Nordpark, Galtador");
        shadowOf(app).clickMenuItem(R.id.action_create_shortcut);
        // The shortcut name dialog is matched by its message, and its positive button accepts the
        // name as shown.
        dialog(d -> shadowOf(d).getMessage() != null
                && shadowOf(d).getMessage().toString().equals(app.getString(R.string.enter_shortcut_name)))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<Intent> broadcasts = shadowOf(app.getApplication()).getBroadcastIntents();
        assertTrue(HostApp.waitFor(() -> !broadcasts.isEmpty()));
        // The shortcut arrives as a broadcast whose EXTRA_SHORTCUT_INTENT holds the intent it
        // opens; the latest broadcast is used.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // Another search is on the screen when the shortcut is tapped.
        app.onBackPressed();
        assertTrue(HostApp.waitFor(() -> app.findViewById(R.id.input_start) != null));
        search(app, "Hafen", "Rathaus");
        connections(app, "Hafen, Galtador – Rathaus, Galtador");
        // The shortcut's intent goes to the link activity, which starts the main activity. That
        // started intent is passed to the running activity through newIntent, as when the app is
        // already open.
        LinkStartActivity link = Robolectric.buildActivity(LinkStartActivity.class, shortcut).setup().get();
        controller.newIntent(shadowOf(link).getNextStartedActivity());
        // The shortcut's search replaces the one on screen.
        assertTrue(connections(app, "Westend, Galtador – Nordpark, Galtador").size() > 0);
    }

    @Test
    public void aSearchFromMyLocationWalksToTheNearestStop() {
        MainTabActivity app = HostApp.launch();
        // The permission and the simulated fix are set up before the location menu item is tapped,
        // so a position is already available.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.3705);
        here.setLongitude(10.8870);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        // The start input has focus when the menu item is tapped, and the results title expects
        // the device position as the start.
        app.findViewById(R.id.input_start).requestFocus();
        shadowOf(app).clickMenuItem(R.id.action_my_location);
        ((EditText) app.findViewById(R.id.input_dest)).setText("Rathaus");
        app.findViewById(R.id.btn_search).performClick();
        String myLocation = app.getString(R.string.my_location);
        assertTrue(connections(app, myLocation + " – Rathaus, Galtador").size() > 0);
        // The walk to the nearest stop shows in the adjustments view under that stop's name.
        assertNotNull(HostApp.findText(app.findViewById(R.id.adjustments), "Hauptbahnhof"));
    }

    /** The connection's ticket, looked up in the product list the app's start synced, opens in the library for that trip. */
    @Test
    public void aConnectionsTicketsOpenTheLibraryOnItsProduct() {
        MainTabActivity app = HostApp.launch();
        // Runs the product syncs queued at start, so the product list exists before the
        // connection's ticket is looked up.
        TicketShop.runSyncs();
        search(app, "Westend", "Nordpark");
        connections(app, "Westend, Galtador – Nordpark, Galtador");
        shadowOf((ListView) app.findViewById(R.id.list_overview)).performItemClick(0);
        // The neutral button of the connection's dialog asks for tickets and starts the library
        // activity.
        dialog(d -> title(d).contains("Westend")).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(HostApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent library = shadowOf(app).getNextStartedActivity();
        // The trip travels as a Parcelable in the intent's data bundle and carries the origin and
        // destination of the connection.
        TickeosLibraryProduct trip = library.getBundleExtra(TickeosActivity.DATA_EXTRA).getParcelable(TickeosLibrary.DATA_PRODUCT);
        assertEquals("Westend", trip.getOrigin().getName());
        assertEquals("Nordpark", trip.getDestination().getName());
        TickeosActivity shop = TicketShop.open(library);
        // The product screen must show the product that matches the trip, together with its
        // passenger count field.
        assertTrue(HostApp.waitFor(() -> TicketForms.screen(shop) instanceof ProductFragment
                && HostApp.findText(shop.getWindow().getDecorView(), "Einzelfahrt") != null
                && HostApp.findText(shop.getWindow().getDecorView(), "Anzahl Personen") != null));
    }
}
