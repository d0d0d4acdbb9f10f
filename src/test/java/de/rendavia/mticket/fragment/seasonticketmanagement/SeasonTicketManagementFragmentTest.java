/*
 * Tests the season-ticket management screen for a logged-in user. Three helpers do the shared
 * work: one finds the listed config, one adds and saves a config, and one finds a form field's
 * input. addConfig goes from the add button through the product list to the Einzelfahrt form,
 * fills name, zones and a start date picked as tomorrow, and saves. One test deletes the saved
 * config with a long press and checks that a fresh start of the screen shows the empty view. The
 * other reopens the config, changes its zones across a stop and start of the activity, and saves
 * again a minute later.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

import app.galtador.ui.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SeasonTicketManagementFragmentTest {

    /** The row of the config in the shown season-ticket list, or null. */
    private static View listed(TickeosActivity activity) {
        // The recycler can be absent from the current screen, for example while a form is shown,
        // so null is returned then rather than searched.
        View list = activity.findViewById(R.id.tickeos_season_ticket_recycler);
        return list == null ? null : HostApp.findText(list, "Pendelkarte");
    }

    /** Adds the config "Pendelkarte" (Einzelfahrt, 2 zones, valid from tomorrow) and taps save. */
    private static void addConfig(TickeosActivity activity) {
        View add = activity.findViewById(R.id.tickeos_navigation_button);
        // The add button is awaited until it is enabled before it is clicked.
        HostApp.waitFor(add::isEnabled);
        add.performClick();
        // The product list is recognised by its "Einzeltickets" category.
        HostApp.waitFor(() -> HostApp.findText(activity.findViewById(R.id.tickeos_content), "Einzeltickets") != null);
        TicketShop.tap(activity, "Einzeltickets", "Einzelfahrt");
        TicketShop.tap(activity, "Einzelfahrt", "Tarifzonen");
        TicketForms.fill(activity, "Name", "Pendelkarte");
        TicketForms.fill(activity, "Tarifzonen", "2");
        EditText validFrom = field(activity, "Gueltig ab");
        validFrom.performClick();
        // Clicking the date field opens a dialog, taken as the latest dialog and cast to
        // AlertDialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Adding one day rolls over month and year, so on 31 December the picked date is 1 January
        // of the next year.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months and DatePicker months are both zero-based, so the month is passed
        // unchanged.
        TicketForms.firstOf(picker.getWindow().getDecorView(), DatePicker.class).updateDate(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // The positive button writes the picked date into the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same navigation button now saves the filled form.
        activity.findViewById(R.id.tickeos_navigation_button).performClick();
    }

    /** The input of the shown form field with the label. */
    private static EditText field(TickeosActivity activity, String label) {
        // findText returns the label view; its parent holds the field's input, the first EditText
        // below it.
        return TicketForms.firstOf((View) HostApp.findText(activity.findViewById(R.id.tickeos_content), label).getParent(), EditText.class);
    }

    /**
     * Add opens the storable products; the filled form of one is saved in the customer storage
     * "season_ticket" and listed under its name; a long press deletes it there again.
     */
    @Test
    public void configIsSavedAndDeletedInTheCustomerStorage() {
        TicketForms.logIn("anna", "anna-secret");
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showSeasonTicketManagementScreen(host, false));
        addConfig(activity);

        assertTrue(HostApp.waitFor(() -> listed(activity) != null));
        // the row names the config's product and can be tapped to edit it
        assertTrue(HostApp.findText(activity.findViewById(R.id.tickeos_season_ticket_recycler), "Einzelfahrt") != null);
        View row = listed(activity);
        // Walking up from the label reaches the row view that handles long presses.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        // The same row also has a click listener, the one used for editing.
        assertTrue(row.hasOnClickListeners());
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(HostApp.waitFor(() -> listed(activity) == null));
        // the next start lists what the backend keeps
        TickeosActivity again = TicketForms.show(host -> TickeosLibrary.showSeasonTicketManagementScreen(host, false));
        assertTrue(HostApp.waitFor(() -> again.findViewById(R.id.tickeos_season_ticket_empty).getVisibility() == View.VISIBLE));
    }

    /**
     * Started with the sidebar (the list is the root screen), saving a new config closes the form
     * and lists it; opened again, the form shows the stored zones and date, and a change of the
     * zones is kept through a stop and start of the screen and saved.
     */
    @Test
    public void sidebarStartSavesAndChangesAConfig() {
        TicketForms.logIn("anna", "anna-secret");
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showSeasonTicketManagementScreen(host, true));
        addConfig(activity);
        assertTrue(HostApp.waitFor(() -> listed(activity) != null));

        // Tapping the listed config opens its form, reached once its Tarifzonen field is shown.
        TicketShop.tap(activity, "Pendelkarte", "Tarifzonen");
        assertEquals("2", field(activity, "Tarifzonen").getText().toString());
        // The stored start date is shown again, so the field is not empty.
        assertFalse(field(activity, "Gueltig ab").getText().toString().isEmpty());
        field(activity, "Tarifzonen").setText("3");
        // the change outlasts the screen stopping and starting again
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        // The calls follow the order Android uses to send an activity to the background and back:
        // pause, stop, restart, start, resume.
        screen.callActivityOnPause(activity);
        screen.callActivityOnStop(activity);
        screen.callActivityOnRestart(activity);
        screen.callActivityOnStart(activity);
        screen.callActivityOnResume(activity);
        // saved a minute later: a change stamped no later than the stored entry is kept out
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        activity.findViewById(R.id.tickeos_navigation_button).performClick();
        assertTrue(HostApp.waitFor(() -> listed(activity) != null));
        TicketShop.tap(activity, "Pendelkarte", "Tarifzonen");
        // The reopened form shows 3, so both the kept edit and the later save took effect.
        assertEquals("3", field(activity, "Tarifzonen").getText().toString());
    }
}
