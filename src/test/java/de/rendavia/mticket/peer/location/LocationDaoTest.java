/*
 * A Robolectric test saves places through the cart's InsertLocationsTask and reads them back with
 * LocationDao.queryAll, ordered by time descending. The station is saved, then the hall, then the
 * station again. The result must hold one row per place, with the re-saved station first because
 * its time was refreshed.
 */
package de.rendavia.mticket.peer.location;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import de.rendavia.mticket.buyticket.basecart.InsertLocationsTask;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.location.PlaceLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationDaoTest {

    /** Places the cart stores (InsertLocationsTask) are what the location search offers, last used first. */
    @Test
    public void locationSavedOnceIsFoundAgainLastUsedFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlaceLocation station = new PlaceLocation(1, "S-1", "Hauptbahnhof", "Innenstadt", "Hauptbahnhof, Innenstadt", 48.784f, 9.1829f);
        PlaceLocation hall = new PlaceLocation(1, "S-7", "Rathaus", "Innenstadt", "Rathaus, Innenstadt", 48.7755f, 9.177f);

        save(context, station);
        save(context, hall);
        save(context, station);

        List<PlaceLocation> found = new LocationDao(context, DatabaseProvider.getInstance(context)).queryAll(null, true, "time DESC");
        // Two rows, not three, show that saving the same place again updates its row instead of
        // adding another.
        assertEquals(2, found.size());
        assertEquals("Hauptbahnhof, Innenstadt", found.get(0).getCompleteName());
        assertEquals("S-7", found.get(1).getId());
        // The longitude is a float, so it is compared with a tolerance.
        assertEquals(9.1829f, found.get(0).getLon(), 0.0001f);
    }

    /**
     * Each save moves the shadow clock on by a second and also sleeps a few real milliseconds, so
     * every insert gets a later timestamp whichever clock the task reads. get() blocks until the
     * task has written, so the next save or query sees the row.
     */
    private static void save(Context context, PlaceLocation location) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Thread.sleep(5);
        new InsertLocationsTask(context, Collections.singletonList(location)).execute().get();
    }
}
