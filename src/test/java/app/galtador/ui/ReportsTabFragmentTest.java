/*
 * Tests the reports tab against the stub's reports. A report in force now goes on the first page
 * of a ViewPager and one that begins later goes on the second. A tap on a report opens its detail
 * view, and a report's title turns from black to grey once it has been opened.
 */
package app.galtador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ReportsTabFragmentTest {

    /**
     * Returns the colour of the first ForegroundColorSpan over the first character; the row's text
     * must be Spanned and carry such a span, otherwise the cast or the array index fails.
     */
    private static int titleColor(TextView row) {
        return ((Spanned) row.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /**
     * Returns the view of the fragment the adapter gives for this index, so a title can be
     * searched on one page only.
     */
    private static View page(MainTabActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void reportListDetailAndReadStateKept() {
        MainTabActivity activity = HostApp.openTab("reports");
        View screen = activity.getWindow().getDecorView();
        // The reports load in the background, so the test first waits until the title shows
        // anywhere on the screen.
        assertTrue(HostApp.waitFor(() -> HostApp.findText(screen, "Tram 1: works at Marktplatz") != null));
        // the report in force now on the first page, the one that begins later on the second
        assertNotNull(HostApp.findText(page(activity, 0), "Tram 1: works at Marktplatz"));
        assertNull(HostApp.findText(page(activity, 0), "Bus 2: diversion"));
        assertNotNull(HostApp.findText(page(activity, 1), "Bus 2: diversion"));
        TextView unread = HostApp.findText(screen, "Tram 1: works at Marktplatz");
        // Black marks a report that has not been opened.
        assertEquals(activity.getColor(R.color.text_black), titleColor(unread));

        ((View) unread.getParent()).performClick();
        // The detail lists both affected directions and the report's description.
        assertTrue(HostApp.waitFor(() -> HostApp.findText(screen, "Tram 1 towards Nordpark") != null));
        assertNotNull(HostApp.findText(screen, "Tram 1 towards Westend"));
        assertNotNull(HostApp.findText(screen, "temporary platform east of Marktplatz"));
        assertNotNull(HostApp.findText(screen, "News"));

        activity.onBackPressed();
        assertTrue(HostApp.waitFor(() -> HostApp.findText(screen, "Tram 1: works at Marktplatz") != null));
        // After going back, only the opened report turns grey while the other stays black, so the
        // read state is kept per report.
        assertEquals(activity.getColor(R.color.text_grey), titleColor(HostApp.findText(screen, "Tram 1: works at Marktplatz")));
        assertEquals(activity.getColor(R.color.text_black), titleColor(HostApp.findText(screen, "Bus 2: diversion")));
    }
}
