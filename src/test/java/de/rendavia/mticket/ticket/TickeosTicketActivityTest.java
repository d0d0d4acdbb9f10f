package de.rendavia.mticket.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.galtador.ui.R;
import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketPurchases;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.peer.ticket.TicketPeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TickeosTicketActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainTabActivity main;
    private String purchaseId;

    /** The app is started, a day ticket bought from the stub and stored by the app's ticket sync. */
    @Before
    public void buyAndSyncTicket() throws Exception {
        main = HostApp.launch();
        purchaseId = TicketPurchases.buy("day", System.currentTimeMillis());
        TickeosLibrary.syncTickets(main, false);
        TicketPurchases.runSyncs();
    }

    /** The stored ticket opens from showTicket's intent with its header texts, its first page filled and its signature accepted. */
    @Test
    public void showsStoredTicket() throws Exception {
        TickeosTicketActivity activity = show();
        assertEquals("Tageskarte", areaText(activity, R.id.tickeos_ticket_header_top));
        assertEquals("Erwachsener, 1 Person(en), 1 Zone(n)", areaText(activity, R.id.tickeos_ticket_header_bottom));
        ViewPager pager = activity.findViewById(R.id.tickeos_ticket_view_pager);
        // the header's background area doesn't push the pages off the screen
        assertTrue(pager.getHeight() > 0);
        String html = shadowOf((WebView) pager.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        String barcode = new TicketPeer(DatabaseProvider.getInstance(app)).getByPurchaseId(purchaseId)
                .getTicketData().getContent().getValues().get("aztec_barcode");
        assertTrue(html, html.contains("<style>body{font-family:sans-serif}"));
        assertTrue(html, html.contains("border:4px solid #7b7c7c\" src=\"data:image/png;base64," + barcode + "\""));
        assertFalse(html, html.matches("(?s).*\\{\\w+}.*"));
        assertNull(dialogWith(R.string.error_ticket_signature_invalid));
    }

    /** Two days later the day ticket's template has expired: a dialog says so and its button closes the screen. */
    @Test
    public void expiredTemplateShowsExpiredDialog() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        TickeosTicketActivity activity = show();
        ((AlertDialog) dialogWith(R.string.ticket_expired)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(HostApp.waitFor(activity::isFinishing));
    }

    /** A stored template changed after signing fails the signature check. */
    @Test
    public void changedTemplateFailsSignatureCheck() throws Exception {
        TicketPeer peer = new TicketPeer(DatabaseProvider.getInstance(app));
        Ticket ticket = peer.getByPurchaseId(purchaseId);
        ticket.setTemplate(ticket.getTemplate().replace("Tageskarte", "Monatskarte"));
        peer.update(ticket);
        show();
        assertNotNull(dialogWith(R.string.error_ticket_signature_invalid));
    }

    /** A stored template whose signature was taken away fails the check too. */
    @Test
    public void unsignedTemplateFailsSignatureCheck() throws Exception {
        TicketPeer peer = new TicketPeer(DatabaseProvider.getInstance(app));
        Ticket ticket = peer.getByPurchaseId(purchaseId);
        ticket.setTemplateSignature(null);
        peer.update(ticket);
        show();
        assertNotNull(dialogWith(R.string.error_ticket_signature_invalid));
    }

    /** The ticket put into a notification carries its title, on a channel the app made. */
    @Test
    public void notificationCarriesTicketTitle() {
        TicketNotifier.getInstance(main).showTicket(new TicketDao(DatabaseProvider.getInstance(app)).findByPurchaseId(purchaseId));
        Notification notification = shownNotification();
        assertEquals("Tageskarte", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    /** Of two tickets asked for at once, the notification shows the later one with its own barcode. */
    @Test
    public void notificationOfTheLaterTicketCarriesItsOwnBarcode() throws Exception {
        String later = TicketPurchases.buy("day", System.currentTimeMillis());
        TickeosLibrary.syncTickets(main, false);
        TicketPurchases.runSyncs();
        TicketDao metas = new TicketDao(DatabaseProvider.getInstance(app));
        TicketNotifier.getInstance(main).showTicket(metas.findByPurchaseId(purchaseId));
        TicketNotifier.getInstance(main).showTicket(metas.findByPurchaseId(later));
        Bitmap shown = shownNotification().extras.getParcelable(Notification.EXTRA_PICTURE);
        String barcode = new TicketPeer(DatabaseProvider.getInstance(app)).getByPurchaseId(later)
                .getTicketData().getTicket().getAttributes().get("aztec_barcode");
        assertTrue(((BitmapDrawable) UiHelper.loadDrawable(app, barcode)).getBitmap().sameAs(shown));
    }

    private Notification shownNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(HostApp.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Opens the ticket the way the host does (TickeosLibrary.showTicket) and waits until its pages show. */
    private TickeosTicketActivity show() throws Exception {
        TickeosLibrary.showTicket(main, purchaseId);
        TickeosTicketActivity activity = Robolectric.buildActivity(TickeosTicketActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(HostApp.waitFor(() -> activity.findViewById(R.id.tickeos_ticket_view_pager) != null
                && ((ViewGroup) activity.findViewById(R.id.tickeos_ticket_view_pager)).getChildCount() > 0));
        return activity;
    }

    /** The shown dialog with the message, or null (the host app may show its own dialogs beside the ticket screen's). */
    private Dialog dialogWith(int messageId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && app.getString(messageId).contentEquals(message.getText())) {
                return dialog;
            }
        }
        return null;
    }

    private static CharSequence areaText(TickeosTicketActivity activity, int areaId) {
        return ((TextView) ((ViewGroup) activity.findViewById(areaId)).getChildAt(0)).getText().toString();
    }
}
