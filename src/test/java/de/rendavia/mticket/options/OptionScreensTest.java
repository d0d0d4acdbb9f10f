package de.rendavia.mticket.options;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;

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
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TickeosLibrary.showInfoScreen(host, true);
        TickeosActivity activity = TicketShop.open(shadowOf(host).getNextStartedActivity());
        HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), "Privacy") != null);
        assertEquals(Arrays.asList("Account: Log in, Prefill customer data at unregistered purchase summary title",
                "Headline information: Imprint, Privacy"), blocks(activity));

        shadowOf(activity).clickMenuItem(R.id.tickeos_main_menu_services);
        HostApp.waitFor(() -> HostApp.findText(activity.getWindow().getDecorView(), "Contact") != null);
        assertEquals(Arrays.asList("Headline services: Customer service, Contact"), blocks(activity));
    }

    /** Each block of the shown option list as "headline: row, row". */
    private static List<String> blocks(Activity activity) {
        List<String> blocks = new ArrayList<>();
        ViewGroup container = activity.findViewById(R.id.eos_info_options_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            blocks.add(texts(container.getChildAt(i), new StringBuilder()).toString());
        }
        return blocks;
    }

    private static StringBuilder texts(View view, StringBuilder text) {
        if (view.getId() == R.layout.tickeos_layoutblock_default_headline) {
            text.append(((TextView) view).getText()).append(":");
        } else if (view.getId() == R.id.info_group_child_name) {
            text.append(text.charAt(text.length() - 1) == ':' ? " " : ", ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return text;
    }
}
