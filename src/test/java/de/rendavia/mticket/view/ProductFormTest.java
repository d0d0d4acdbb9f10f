/*
 * Robolectric tests that drive product forms through the host's shop. TicketShop opens the
 * dashboard and taps through a category and a product. The helpers then locate form fields by name
 * by walking the decor view tree for FieldBlock views. Values are entered by typing into a field's
 * EditText, or by clicking its view holder container to open a chooser, a date dialog or a
 * checkbox. Results are checked either in the JSON that request rebuilds from every field, or in
 * the error TextView each field shows after continue. field, input and find all search depth first
 * and take the first match.
 */
package de.rendavia.mticket.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import app.galtador.ui.R;

/**
 * The product forms the stub backend describes, reached from the host's dashboard intent: each
 * kind of field draws and writes its value into the request JSON, the validators refuse what they
 * check, and a visible-if condition hides and shows a field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ProductFormTest {

    /** Single choice (key, not label), number, date picked in the dialog; a headline writes nothing. */
    @Test
    public void fieldsWriteTheirValuesIntoTheRequest() {
        TickeosActivity activity = TicketShop.openDashboard();
        TicketShop.tap(activity, "Einzeltickets", "Einzelfahrt");
        TicketShop.tap(activity, "Einzelfahrt", "Anzahl Personen");
        // The visible label of valid_from shows that the form is laid out before its fields are
        // used.
        assertTrue(field(activity, "valid_from").getViewType().getViewHolder().getLabel().isShown());

        field(activity, "passenger_type").getViewType().getViewHolder().getContainer().performClick();
        // Item 1 is the second option. The field shows its label, while the request below must
        // carry its key, child.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Kind (6-14 Jahre)", input(activity, "passenger_type").getText().toString());
        input(activity, "quantity").setText("2");
        input(activity, "zones").setText("3");
        // Ten days ahead is picked in the date dialog and expected back as that day at midnight.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        field(activity, "valid_from").getViewType().getViewHolder().getContainer().performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker is found inside the dialog's view tree and set directly, without scrolling.
        find(dialog.getWindow().getDecorView(), DatePicker.class)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // android.R.id.button1 is the positive button, which must store the date and close the
        // dialog.
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());

        // The request is rebuilt from the fields as they stand now, so it reflects every value set
        // above.
        JsonObject fields = request(activity).getAsJsonObject("fields");
        assertEquals("child", fields.get("passenger_type").getAsString());
        assertEquals("2", fields.get("quantity").getAsString());
        assertEquals("3", fields.get("zones").getAsString());
        // Formatting the same Calendar with Locale.ENGLISH gives the expected day whatever today
        // is, with ASCII digits.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()) + " 00:00:00",
                fields.get("valid_from").getAsString());
        assertFalse(fields.has("headline"));
        // the backend priced what was sent: (2.90 + 2 x 1.10) / 2 for a child, twice
        TextView price = activity.findViewById(R.id.tickeos_navigation_price);
        // In numbers: (2.90 + 2.20) / 2 = 2.55 per child, times two persons = 5.10. The price
        // arrives from the backend later, so the test waits for the text.
        assertTrue(price.getText().toString(), HostApp.waitFor(() -> price.getText().toString().contains("5.10")));
    }

    /**
     * Required, pattern, two fields that must match and a date beyond its range are refused with
     * their messages; a checkbox shows the field that is visible only while it is checked.
     */
    @Test
    public void validatorsRefuseAndVisibleIfShowsFields() {
        TickeosActivity activity = TicketShop.openDashboard();
        TicketShop.tap(activity, "Zeitkarten", "Monatskarte");
        TicketShop.tap(activity, "Monatskarte", "Ausbildungstarif");

        FormField school = field(activity, "school");
        // school starts hidden. Each click on the student checkbox container toggles it, and while
        // checked the request carries student as true.
        assertFalse(school.isShown());
        field(activity, "student").getViewType().getViewHolder().getContainer().performClick();
        assertTrue(school.isShown());
        assertTrue(request(activity).getAsJsonObject("fields").get("student").getAsBoolean());
        field(activity, "student").getViewType().getViewHolder().getContainer().performClick();
        assertFalse(school.isShown());

        // Last name is valid, first name is left empty, the address has no top-level domain and
        // the repeat differs from it. Continue should therefore set three errors and none on the
        // last name.
        input(activity, "customer_lastname").setText("Muster");
        input(activity, "customer_email").setText("anna@example");
        input(activity, "customer_email_repeat").setText("anna@example.org");
        activity.findViewById(R.id.btn_continue).performClick();
        assertEquals("Vorname fehlt", error(activity, "customer_firstname"));
        assertEquals("Keine gueltige E-Mail-Adresse", error(activity, "customer_email"));
        assertEquals("E-Mail-Adressen stimmen nicht ueberein", error(activity, "customer_email_repeat"));
        assertNull(error(activity, "customer_lastname"));

        // With the address and first name corrected, a second continue clears all three errors,
        // including the repeat, which now matches.
        input(activity, "customer_email").setText("anna@example.org");
        input(activity, "customer_firstname").setText("Anna");
        activity.findViewById(R.id.btn_continue).performClick();
        assertNull(error(activity, "customer_email"));
        assertNull(error(activity, "customer_email_repeat"));
        assertNull(error(activity, "customer_firstname"));

        // the picker ends one year ahead, and a saved date beyond that is refused
        FieldViewType validFrom = field(activity, "valid_from").getViewType();
        validFrom.getViewHolder().getContainer().performClick();
        Calendar late = Calendar.getInstance();
        late.add(Calendar.YEAR, 1);
        // The maximum is compared with now plus one year within a minute, allowing for the time
        // between opening the dialog and creating the Calendar.
        long maxDate = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).getMaxDate();
        assertTrue(Math.abs(maxDate - late.getTimeInMillis()) < 60_000);
        late.add(Calendar.YEAR, 1);
        // Two years ahead is past the maximum, so isValid(false) must fail with the one-year
        // message.
        validFrom.setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(late.getTime()));
        assertFalse(validFrom.isValid(false));
        assertTrue(validFrom.getErrorText().startsWith("Hoechstens ein Jahr im Voraus"));
        // Back to exactly one year ahead (date only), which must be accepted again.
        late.add(Calendar.YEAR, -1);
        validFrom.setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(late.getTime()));
        assertTrue(validFrom.isValid(false));
    }

    /** The error the field shows, or null. */
    private static String error(TickeosActivity activity, String name) {
        // An error counts only while its TextView is VISIBLE, so old text left in a hidden view
        // gives null.
        TextView error = field(activity, name).getViewType().getViewHolder().getError();
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** The request JSON the form's fields write, block by block, as FieldHandler.applyJson has them write it. */
    private static JsonObject request(TickeosActivity activity) {
        // Every field adds into one shared object. A field that writes nothing, such as the
        // headline, leaves no key.
        JsonObject json = new JsonObject();
        for (FieldBlock block : blocks(activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            for (FormField field : block.getFields()) {
                field.getViewType().addToJson(json, false, false);
            }
        }
        return json;
    }

    /**
     * Collects FieldBlocks depth first into found and returns that list. A FieldBlock's own
     * children are not searched further.
     */
    private static java.util.List<FieldBlock> blocks(View view, java.util.List<FieldBlock> found) {
        if (view instanceof FieldBlock) {
            found.add((FieldBlock) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                blocks(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static FormField field(TickeosActivity activity, String name) {
        // The first block that knows the name wins. A name in no block fails the test with an
        // AssertionError naming it.
        for (FieldBlock block : blocks(activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (block.findField(name) != null) {
                return block.findField(name);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static EditText input(TickeosActivity activity, String name) {
        // The first EditText inside the field's view, or null if it has none, which makes the
        // caller's setText or getText throw.
        return find(field(activity, name), EditText.class);
    }

    /**
     * Returns the view itself if it has the type, else the first match among its descendants in
     * child order, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
