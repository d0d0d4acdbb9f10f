/*
 * Robolectric tests of the surroundings list. Each test fakes the device position through the
 * shadow location manager, opens the main activity and reads station names from the list rows. One
 * test opens the surroundings tab directly. The other goes through the timetable tab's history: it
 * long-presses a recent destination, picks the map entry, and checks that the started activity
 * lists the stations around that place and not around the device.
 */
package app.galtador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class InfoFragmentTest {

    /** The device's last known position is at the Hauptbahnhof. */
    private static void deviceAtHauptbahnhof() {
        // The location permission is granted before the fix is set, so the app's runtime
        // permission check does not block reading the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        Location hauptbahnhof = new Location(LocationManager.GPS_PROVIDER);
        hauptbahnhof.setLatitude(48.3700);
        hauptbahnhof.setLongitude(10.8850);
        // The fix is stamped with the current time, so it counts as a recent position.
        hauptbahnhof.setTime(System.currentTimeMillis());
        // The provider must be enabled as well as given a last known location, or the app would
        // find no position on it.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, hauptbahnhof);
    }

    /** The names of the stations listed, once the list shows. */
    private static List<String> stations(MainTabActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listview);
        // The rows appear only after an asynchronous load, so names are read only once the list
        // has children. Only rows that are currently laid out are read, which is enough for these
        // short lists.
        assertTrue(HostApp.waitFor(() -> list.getChildCount() > 0));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void stationsWithin1600mOfTheDeviceNearestFirst() {
        deviceAtHauptbahnhof();
        MainTabActivity activity = HostApp.openTab("surrounding");
        // about 40 m, 40 m and 850 m away; Nordpark's shuttle (1.7 km) and the others are farther
        assertEquals(Arrays.asList("Taxi Hauptbahnhof", "StadtRAD Hauptbahnhof", "Carsharing Marktplatz"), stations(activity));
        // Row index 1 is the second station in the order asserted above. Its details text puts the
        // vehicle count and type, the opening hours and the phone number on separate lines.
        RecyclerView list = activity.findViewById(R.id.listview);
        assertEquals("3 vehicles: Bike\nMon-Sun 00:00-24:00\nPhone: +49 800 100100",
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_details)).getText().toString());
    }

    /** "Show point on map" on a recent place of the timetable tab lists the stations around that place, not the device. */
    @Test
    public void aRecentPlaceShownOnTheMapListsTheStationsAroundIt() {
        deviceAtHauptbahnhof();
        // launch opens the timetable tab, where a search adds its destination to the recent
        // places.
        MainTabActivity app = HostApp.launch();
        ((EditText) app.findViewById(R.id.input_start)).setText("Westend");
        ((EditText) app.findViewById(R.id.input_dest)).setText("Universität");
        app.findViewById(R.id.btn_search).performClick();
        assertTrue(HostApp.waitFor(() -> app.findViewById(R.id.list_overview) != null));
        // Back leaves the results and returns to the planner, which shows the history of points.
        app.onBackPressed();
        assertTrue(HostApp.waitFor(() -> app.findViewById(R.id.history_points) != null
                && HostApp.findText(app.findViewById(R.id.history_points), "Universität") != null));
        View row = HostApp.findText(app.findViewById(R.id.history_points), "Universität");
        // The matched text view itself takes no long press, so the loop climbs through the parents
        // until it reaches the row that does.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        assertTrue(HostApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Universität, Galtador", shadowOf(choice).getTitle().toString());
        int show = 0;
        // The menu entry is found by its text, not by a fixed position, so the test still holds if
        // the items are reordered.
        while (!app.getString(R.string.show_point_on_map).equals(choice.getListView().getAdapter().getItem(show).toString())) {
            show++;
        }
        shadowOf(choice).clickOnItem(show);

        // The main screen opens again, on the surroundings of that place: its scooters, and the bikes at Südring (900 m).
        MainTabActivity surroundings = Robolectric.buildActivity(MainTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Scooters Universität", "nextbike Südring"), stations(surroundings));
    }
}
