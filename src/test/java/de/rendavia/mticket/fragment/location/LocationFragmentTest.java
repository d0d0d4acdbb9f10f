/*
 * Tests both ways a product form's location field gets its value. With the active backend's
 * locationPicker field set to false, the field opens the library's LocationFragment, where a
 * search result is picked. Otherwise the field starts the host's StationPickerActivity for a
 * result. Both tests begin with tapEinstieg on the Konzert-Shuttle form. The second test builds
 * the picker activity from the intent the shop sent and hands the picker's result back to the shop
 * with receiveResult.
 */
package de.rendavia.mticket.fragment.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.galtador.ui.R;
import de.allavan.uptrade.android.galtador.mobileshop.StationPickerActivity;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.product.ProductFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LocationFragmentTest {

    /** Opens the Konzert-Shuttle's form from the dashboard and taps its location field "Einstieg". */
    private static TickeosActivity tapEinstieg() {
        // Each tap moves from the screen showing the first text to the item named by the second:
        // from the category to the product, then to the form's field.
        TickeosActivity activity = TicketShop.openDashboard();
        TicketShop.tap(activity, "Veranstaltungen", "Konzert-Shuttle");
        TicketShop.tap(activity, "Konzert-Shuttle", "Einstieg");
        TicketShop.tap(activity, "Einstieg", "");
        return activity;
    }

    /**
     * Without the licence's location picker, a location field of a product form opens the location
     * screen, titled with the field's label; typed text is searched at the field's autocomplete
     * URL, and the tapped result goes back into the field.
     */
    @Test
    public void searchedLocationIsPickedIntoTheField() {
        // The flag is written by reflection on the backend instance that getActiveBackend returns,
        // before the form is opened, so the field opens the in-library search screen.
        ReflectionHelpers.setField(BackendRegistry.getActiveBackend(), "locationPicker", false);
        TickeosActivity activity = tapEinstieg();
        // The screen is recognised by the type of the fragment that TicketForms.screen returns.
        HostApp.waitFor(() -> TicketForms.screen(activity) instanceof LocationFragment);
        // the screen is titled with the field's label
        assertEquals("Einstieg", String.valueOf(activity.getSupportActionBar().getTitle()));
        EditText search = activity.findViewById(R.id.tickeos_edt_narrow);
        search.setText("Konzert");
        // the search starts when the typing has paused for half a second
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ListView results = activity.findViewById(R.id.tickeos_list_candidates);
        assertTrue(HostApp.waitFor(() -> HostApp.findText(results, "Konzerthalle") != null));
        View row = HostApp.findText(results, "Konzerthalle");
        // findText returns the text view inside a row; walking up to the ListView's direct child
        // gives the row view that getPositionForView and performItemClick need.
        while (row.getParent() != results) {
            row = (View) row.getParent();
        }
        // The item click uses the row's position in the list and 0 as its id.
        results.performItemClick(row, results.getPositionForView(row), 0);

        // After the pick, the product form is the shown screen again.
        assertTrue(HostApp.waitFor(() -> TicketForms.screen(activity) instanceof ProductFragment));
        assertNotNull(HostApp.findText(activity.findViewById(R.id.tickeos_content), "Konzerthalle"));
        // The exact class is compared, so a subclass of ProductFragment would fail this check.
        assertEquals(ProductFragment.class, TicketForms.screen(activity).getClass());
    }

    /** With it, the field opens the host's station picker, and the stop picked there comes back into the field. */
    @Test
    public void theHostsStationPickerFillsTheField() {
        TickeosActivity shop = tapEinstieg();
        // Robolectric records activities started for a result; the one the shop started is taken
        // from its shadow.
        ShadowActivity.IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(StationPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The picker is built from the very intent the shop sent, so it sees the same extras.
        StationPickerActivity picker = Robolectric.buildActivity(StationPickerActivity.class, started.intent).setup().get();
        ((EditText) picker.findViewById(R.id.input_search)).setText("Rathaus");
        ListView stops = picker.findViewById(R.id.list_search);
        // The list must hold at least one stop before its first item is clicked.
        assertTrue(HostApp.waitFor(() -> stops.getAdapter().getCount() > 0));
        shadowOf(stops).performItemClick(0);
        // Picking a stop finishes the picker, which sets its result code and intent.
        assertTrue(HostApp.waitFor(picker::isFinishing));

        // The picker's result code and intent are passed back to the shop with receiveResult.
        shadowOf(shop).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The field must show the full text "Rathaus, Galtador", not only the searched word.
        assertTrue(HostApp.waitFor(() -> HostApp.findText(shop.findViewById(R.id.tickeos_content), "Rathaus, Galtador") != null));
    }
}
