package app.galtador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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

    @Test
    public void stationsWithin1600mOfTheDeviceNearestFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        Location hauptbahnhof = new Location(LocationManager.GPS_PROVIDER);
        hauptbahnhof.setLatitude(48.3700);
        hauptbahnhof.setLongitude(10.8850);
        hauptbahnhof.setTime(System.currentTimeMillis());
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, hauptbahnhof);

        MainTabActivity activity = HostApp.openTab("surrounding");
        RecyclerView list = activity.findViewById(R.id.listview);
        assertTrue(HostApp.waitFor(() -> list.getChildCount() > 0));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        // about 40 m, 40 m and 850 m away; Nordpark's shuttle (1.7 km) and the others are farther
        assertEquals(Arrays.asList("Taxi Hauptbahnhof", "StadtRAD Hauptbahnhof", "Carsharing Marktplatz"), names);
        assertEquals("3 vehicles: Bike\nMon-Sun 00:00-24:00\nPhone: +49 800 100100",
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_details)).getText().toString());
    }
}
