/*
 * Tests the maps list. A tap on a plan that has not been stored yet downloads it from the stub
 * content server through ImageLoader, opens it in a ScrollImageView and afterwards marks its row
 * as downloaded. A stored plan file that does not decode as an image is deleted and reported in a
 * dialog.
 */
package de.allavan.uptrade.android.galtador.activity.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.galtador.ui.ImageLoader;
import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MapListFragmentTest {

    @Test
    public void planIsDownloadedOnATapAndOpened() {
        MainTabActivity activity = HostApp.openTab("maps");
        View screen = activity.getWindow().getDecorView();
        // Precondition: a fresh start has no stored centre plan, so the tap must download it.
        assertFalse(ImageLoader.getInstance().isDownloaded("centre"));
        ((View) HostApp.findText(screen, "City centre").getParent()).performClick();

        // The download runs in the background, so the test waits for the plan view to appear.
        assertTrue(HostApp.waitFor(() -> activity.findViewById(R.id.img_plan) != null));
        Drawable plan = ((ScrollImageView) activity.findViewById(R.id.img_plan)).getDrawable();
        // Checking the decoded size of 1200 by 900 proves that the downloaded file was actually
        // shown.
        assertEquals(1200, plan.getIntrinsicWidth());
        assertEquals(900, plan.getIntrinsicHeight());
        assertTrue(ImageLoader.getInstance().isDownloaded("centre"));

        activity.onBackPressed();
        assertTrue(HostApp.waitFor(() -> HostApp.findText(screen, "City centre") != null));
        // The search is limited to the row so that "Downloaded" belongs to the City centre entry.
        assertNotNull(HostApp.findText((View) HostApp.findText(screen, "City centre").getParent(), "Downloaded"));
    }

    @Test
    public void corruptPlanFileIsDeletedAndReported() throws Exception {
        // else Robolectric decodes a file that is no image to a stand-in bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainTabActivity activity = HostApp.openTab("maps");
        // The file is written where ImageLoader keeps plans, under the plan's id, so the tap finds
        // this file for the network plan.
        File file = new File(ImageLoader.getInstance().getMapDirectory(), "network");
        // The directory may not exist before any plan has been downloaded.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "no image".getBytes(StandardCharsets.UTF_8));

        ((View) HostApp.findText(activity.getWindow().getDecorView(), "Network plan").getParent()).performClick();
        assertTrue(HostApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.maps_corrupt_msg), shadowOf(dialog).getMessage().toString());
        // Besides showing the dialog, the loader must remove the bad file.
        assertFalse(file.exists());
    }
}
