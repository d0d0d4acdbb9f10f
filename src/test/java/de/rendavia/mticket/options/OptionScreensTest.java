/*
 * Robolectric tests open the library's Information screen from a plain host activity and check
 * what its option lists render. The first test waits for a known row, then flattens each block of
 * the options container into a "headline: row, row" string through blocks and texts. It then
 * switches to the Services menu entry of the same activity and checks again. The other tests log
 * in through TicketForms, open a row by tapping it and check the content it shows. The screens
 * fill asynchronously, so every assertion on their text comes after a HostApp.waitFor for an
 * expected label.
 */
package de.rendavia.mticket.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryAccessTokenCallback;

import app.galtador.ui.R;

/**
 * The Information screen (TickeosLibrary.showInfoScreen) and the Services screen (its menu entry)
 * list the groups of their option files, each in its own block under its headline, leaving out
 * the items a guest can't use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class OptionScreensTest {

    @Test
    public void infoAndServicesScreensListTheirItems() {
        // A bare activity driven through its whole lifecycle serves as the host. showInfoScreen
        // starts the library activity from it, so the intent is taken from the host's shadow and
        // handed to TicketShop.open.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TickeosLibrary.showInfoScreen(host, true);
        TickeosActivity activity = TicketShop.open(shadowOf(host).getNextStartedActivity());
        // Privacy is the last row of the last expected block, so waiting for it lets blocks read a
        // filled container rather than an empty or partial one.
        HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), "Privacy") != null);
        // Blocks come back in container order, and rows keep their order within a block, so this
        // pins both orders.
        assertEquals(Arrays.asList("Account: Log in, Remember my details",
                "Headline information: Imprint, Privacy"), blocks(activity));

        // Services is reached through the options menu of the same activity. blocks reads the same
        // container id again once Contact has appeared.
        shadowOf(activity).clickMenuItem(R.id.tickeos_main_menu_services);
        HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), "Contact") != null);
        assertEquals(Arrays.asList("Headline services: Customer service, Contact"), blocks(activity));
    }

    /** Logged in as anna (20 EUR credit), the Information screen's Credit row shows her credit. */
    @Test
    public void creditShowsTheCustomersAmount() {
        TicketForms.logIn("anna", "anna-secret");
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showInfoScreen(host, true));
        HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), "Credit") != null);
        TicketShop.tap(activity, "Credit", "Guthaben");

        // The amount is searched only inside the content view, so matching text elsewhere in the
        // window does not count. waitFor's boolean is asserted because the amount can appear after
        // the tap returns.
        assertTrue(HostApp.waitFor(() -> HostApp.findText(activity.findViewById(R.id.tickeos_content), "20.00 EUR") != null));
    }

    /**
     * Info -> T-Connect lists the partner app the user granted access to, its box checked; with
     * the box cleared, the revoke control (after the confirmation) takes the access away at the
     * stub and the list shows none left.
     */
    @Test
    public void tconnectRevokeTakesThePartnersAccess() {
        TicketForms.logIn("anna", "anna-secret");
        // Both callback branches add an entry, a token or null on failure, so a non-empty list
        // only shows that the request finished, not that it succeeded.
        List<String> token = new ArrayList<>();
        // Requesting a token for the stub partner is what creates the grant that the T-Connect
        // screen lists afterwards.
        TickeosLibrary.requestAccessToken(RuntimeEnvironment.getApplication(), "stub-partner", new TickeosLibraryAccessTokenCallback() {
            @Override
            public void onAccessTokenAvailable(String accessToken) {
                token.add(accessToken);
            }

            @Override
            public void onAccessTokenRequestFailed(int errorCode) {
                token.add(null);
            }
        });
        HostApp.waitFor(() -> !token.isEmpty());
        TickeosActivity activity = TicketForms.show(host -> TickeosLibrary.showInfoScreen(host, true));
        TicketShop.tap(activity, "T-Connect", "Partner-App");
        View content = activity.findViewById(R.id.tickeos_content);
        // The checkbox is looked up within the parent of the partner label, which is the row
        // holding that partner.
        CheckBox granted = TicketForms.firstOf((View) HostApp.findText(content, "Partner-App").getParent(), CheckBox.class);
        assertTrue(granted.isChecked());
        // Clearing the box selects the grant; the revoke control acts on the entries left
        // unchecked.
        granted.setChecked(false);
        View revoke = HostApp.findText(content, "Auswahl entziehen");
        // The text view found by label need not take clicks itself, so the loop climbs to the
        // nearest clickable ancestor. It relies on such an ancestor existing.
        while (!revoke.isClickable()) {
            revoke = (View) revoke.getParent();
        }
        revoke.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirmation dialog carries out the revoke. The list's empty
        // view becoming visible shows that no granted partner remains.
        assertTrue(HostApp.waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE));
    }

    /** Each block of the shown option list as "headline: row, row". */
    private static List<String> blocks(Activity activity) {
        // Each direct child of the options container is one block. Each is flattened into its own
        // fresh builder.
        List<String> blocks = new ArrayList<>();
        ViewGroup container = activity.findViewById(R.id.eos_info_options_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            blocks.add(texts(container.getChildAt(i), new StringBuilder()).toString());
        }
        return blocks;
    }

    /**
     * Walks the view tree depth first. A headline appends its text and a colon, and a row name
     * appends its text after a separator; other views are descended into only if they are groups,
     * and their own text is ignored. For a headline H with rows A and B this gives "H: A, B".
     */
    private static StringBuilder texts(View view, StringBuilder text) {
        if (view.getId() == R.layout.tickeos_layoutblock_default_headline) {
            text.append(((TextView) view).getText()).append(":");
        } else if (view.getId() == R.id.info_group_child_name) {
            // The previous character picks the separator: a colon means this is the first row
            // under the headline, so a space is used; otherwise a comma is used. An empty builder
            // would make charAt throw, so rows must come after a headline.
            text.append(text.charAt(text.length() - 1) == ':' ? " " : ", ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return text;
    }
}
