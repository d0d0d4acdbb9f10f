/*
 * Parses a trip section with the timetable's Gson, writes its list item into a Parcel and reads it
 * back under Robolectric, checking that the item is still a LineItem with the same line name.
 */
package app.galtador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LineItemTest {

    /** The item of a ride comes back from a parcel as a ride on its line. */
    @Test
    public void rideItemKeepsItsLineThroughAParcel() {
        TripSection ride = TimetableEntry.GSON.fromJson("{\"line\":{\"name\":\"Tram 1\",\"product\":1}}", TripSection.class);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(ride.getItem(), 0);
        // Rewinds the parcel to the start so that readParcelable reads the item just written, not
        // from the end of the data.
        parcel.setDataPosition(0);
        ListItem item = parcel.readParcelable(ListItem.class.getClassLoader());
        assertTrue(item instanceof LineItem);
        assertEquals("Tram 1", ((LineItem) item).getLine().getName());
    }
}
