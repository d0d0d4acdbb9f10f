/*
 * Checks the library's message dialog against a message the stub's manifest delivers. Opening the
 * dashboard runs the manifest sync that stores the message, and the test reads it back from
 * MessageStorage. It shows the message twice through one MessageDialogLauncher and closes the
 * second dialog with its positive button. The history entry is reread from storage on every check.
 */
package de.rendavia.mticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.ManifestMessage;
import de.rendavia.mticket.model.manifest.MessageHistoryEntry;
import de.rendavia.mticket.peer.manifest.MessageStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MessageDialogLauncherTest {

    /**
     * The server message the dashboard's product sync stored shows as one dialog (showing it again
     * replaces the first); its button closes it, and the history keeps both when it was shown and
     * when it was closed.
     */
    @Test
    public void serverMessageShowsOnceAndLandsInTheHistory() {
        TickeosActivity activity = TicketShop.openDashboard();
        MessageStorage storage = new MessageStorage(DatabaseProvider.getInstance(activity));
        // Exactly one active "info" message is expected, so the dialog under test and the entry
        // history() reads are the same message.
        List<ManifestMessage> messages = storage.findActive("info");
        assertEquals(1, messages.size());
        MessageDialogLauncher launcher = new MessageDialogLauncher();
        // A listener with empty methods is set before showing; its callbacks are not checked here.
        launcher.setListener(new MessageListener() {
            public void notifyMessageOpenWebLinkClicked(String link) { }
            public void notifyMessageOpenStoreLinkClicked(String link) { }
            public void notifyMessageInlineDialogCancelClick() { }
            public void notifyMessageFullscreenDialogCancelClick() { }
        });

        launcher.showDialog(activity, messages.get(0));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The same launcher shows the same message again, and the first dialog must end up
        // dismissed, so only one of them stays on screen.
        launcher.showDialog(activity, messages.get(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(first.isShowing());
        assertEquals("Konzert-Shuttle", shadowOf(dialog).getTitle().toString());
        assertEquals("Noch 3 Plaetze frei.", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal and the history write are awaited instead of asserted right after the
        // click.
        assertTrue(HostApp.waitFor(() -> !dialog.isShowing()));
        assertTrue(HostApp.waitFor(() -> history(storage) != null && history(storage).getLastCancelDate() != null));
        assertNotNull(history(storage).getLastShownDate());
    }

    /**
     * Reads the entry anew from storage each time. get(0) throws once no "info" message is active.
     */
    private static MessageHistoryEntry history(MessageStorage storage) {
        return storage.findActive("info").get(0).getHistoryEntry();
    }
}
