package de.rendavia.mticket.fragment.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.galtador.ui.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.buyticket.product.ProductFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LocationFragmentTest {

    /**
     * A location field of a product form opens the location screen; typed text is searched at the
     * field's autocomplete URL, and the tapped result goes back into the field.
     */
    @Test
    public void searchedLocationIsPickedIntoTheField() {
        TickeosActivity activity = TicketShop.openDashboard();
        TicketShop.tap(activity, "Veranstaltungen", "Konzert-Shuttle");
        TicketShop.tap(activity, "Konzert-Shuttle", "Einstieg");
        TicketShop.tap(activity, "Einstieg", "");
        HostApp.waitFor(() -> TicketForms.screen(activity) instanceof LocationFragment);
        EditText search = activity.findViewById(R.id.tickeos_edt_narrow);
        search.setText("Konzert");
        // the search starts when the typing has paused for half a second
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ListView results = activity.findViewById(R.id.tickeos_list_candidates);
        assertTrue(HostApp.waitFor(() -> HostApp.findText(results, "Konzerthalle") != null));
        View row = HostApp.findText(results, "Konzerthalle");
        while (row.getParent() != results) {
            row = (View) row.getParent();
        }
        results.performItemClick(row, results.getPositionForView(row), 0);

        assertTrue(HostApp.waitFor(() -> TicketForms.screen(activity) instanceof ProductFragment));
        assertNotNull(HostApp.findText(activity.findViewById(R.id.tickeos_content), "Konzerthalle"));
        assertEquals(ProductFragment.class, TicketForms.screen(activity).getClass());
    }
}
