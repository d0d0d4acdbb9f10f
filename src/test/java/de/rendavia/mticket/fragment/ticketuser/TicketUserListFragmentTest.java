/*
 * A Robolectric test walks from the dashboard through a product form into the ticket holder list.
 * It adds a holder through the edit screen and its date dialog, then picks that holder and checks
 * the product form. The screens switch asynchronously, so each step waits for a screen or a text
 * before the next one starts.
 */
package de.rendavia.mticket.fragment.ticketuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.galtador.ui.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TicketUserListFragmentTest {

    /**
     * The ticket user field of a product form opens the holder list; a holder added there with
     * name and birthday is saved, listed, and once picked shown in the product form.
     */
    @Test
    public void holderAddedFromTheProductFormIsShownThere() {
        // Each tap goes one screen deeper: the category, the product, its ticket user field, and
        // the holder list.
        TickeosActivity activity = TicketShop.openDashboard();
        TicketShop.tap(activity, "Zeitkarten", "Monatskarte");
        TicketShop.tap(activity, "Monatskarte", "Ticketuser me");
        TicketShop.tap(activity, "Ticketuser me", "Add ticket holder");
        // Adding a holder is a menu action, so it is clicked through the activity's shadow rather
        // than through a view.
        shadowOf(activity).clickMenuItem(R.id.action_add_ticketuser);
        assertTrue(HostApp.waitFor(() -> TicketForms.screen(activity) instanceof TicketUserEditFragment));
        TicketForms.fill(activity, "First name", "Erika");
        TicketForms.fill(activity, "Last name", "Muster");
        // The birthday field is found through its label. Clicking the first EditText under the
        // label's parent opens the date dialog.
        View birthday = HostApp.findText(activity.findViewById(R.id.tickeos_content), "Date of birth");
        TicketForms.firstOf((View) birthday.getParent(), EditText.class).performClick();
        // Day, month and year go into three separate fields of the latest dialog, and the positive
        // button confirms them.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_day)).setText("04");
        ((EditText) dialog.findViewById(R.id.editText_month)).setText("03");
        ((EditText) dialog.findViewById(R.id.editText_year)).setText("2001");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Applying saves the new holder.
        activity.findViewById(R.id.btn_apply).performClick();

        // Saving returns to the holder list. The wait also requires the new holder's full name to
        // be listed, because the list may fill in after the screen switch.
        assertTrue(HostApp.waitFor(() -> TicketForms.screen(activity) instanceof TicketUserListFragment
                && HostApp.findText(activity.findViewById(R.id.tickeos_content), "Erika Muster") != null));
        ListView list = activity.findViewById(R.id.listview_ticket_user);
        // The position comes from the text view's place in the list. Passing getChildAt(position)
        // as the row matches the tapped child only while the list is scrolled to its top.
        int position = list.getPositionForView(HostApp.findText(list, "Erika Muster"));
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Back on the product form, the view with id tickeos_tv_name must show the holder's name
        // together with the birthday in day.month.year form.
        assertTrue(HostApp.waitFor(() -> {
            TextView name = HostApp.findText(activity.findViewById(R.id.tickeos_content), "Erika Muster");
            return name != null && name.getId() == R.id.tickeos_tv_name && name.getText().toString().contains("04.03.2001");
        }));
    }
}
