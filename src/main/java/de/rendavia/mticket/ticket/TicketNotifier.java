/*
 * Shows one system notification per ticket with its barcode image, title and validity text, and
 * redraws the barcode in a beacon-specific color while an inspection is in progress. showTicket
 * records the requested ticket and starts an asynchronous load. onTicketLoaded pairs the loaded
 * data with that recorded ticket and posts the notification. buildNotification remembers the last
 * ticket and data it rendered, so onTicketInspectionInProgress can repost the same notification
 * tinted by the beacon, and onTicketInspectionFinished clears the beacon so later builds keep the
 * plain barcode. The notification ID comes from the purchase ID, so reposting a ticket replaces
 * its earlier notification.
 */
package de.rendavia.mticket.ticket;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.beacon.Beacon;
import de.rendavia.mticket.beacon.BeaconColors;
import de.rendavia.mticket.beacon.BeaconInspectionListener;
import de.rendavia.mticket.beacon.BeaconScanner;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketData;

import app.galtador.ui.R;

import java.lang.ref.WeakReference;

/**
 * A single shared instance listens both to beacon inspection events and to ticket load results,
 * and all the state below lives in that instance.
 */
public class TicketNotifier implements BeaconInspectionListener, TicketLoadListener {
    private static final String CHANNEL_ID = "tickets";
    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static TicketNotifier instance;
    private NotificationManagerCompat notificationManager;
    /**
     * The most recent load, kept so that showTicket can cancel it when a newer request arrives.
     */
    private TicketLoadTask loadTask;

    /**
     * Holds the application context taken in the constructor, not the caller's activity context.
     */
    private WeakReference<Context> contextRef;

    /**
     * The ticket most recently passed to showTicket. onTicketLoaded reads it when data arrives,
     * not when the load started.
     */
    private BaseTicketMeta lastTicketMeta;

    /**
     * Set while an inspection beacon is reported and cleared when the inspection finishes. While
     * it is non-null, buildNotification recolors the barcode.
     */
    private Beacon beaconInfo;
    /**
     * ticketMeta and ticketContent are the last pair rendered by buildNotification and are reused
     * to repost the notification when a beacon appears.
     */
    private BaseTicketMeta ticketMeta;
    private TicketData ticketContent;

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore their argument.
     */
    public static TicketNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new TicketNotifier(context);
        }
        return instance;
    }

    /**
     * Beacon listening is registered only here, and only on Lollipop or newer when the backend
     * supports beacons and coarse location permission is already granted. Because the constructor
     * runs once, granting the permission later does not register the listener.
     */
    private TicketNotifier(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        this.notificationManager = NotificationManagerCompat.from(this.contextRef.get());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (BackendRegistry.getActiveBackend().isBeaconSupported() && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                BeaconScanner.getInstance().addListener(context, this);
            }
        }
    }

    @Override
    public void onTicketInspectionFinished() {
        // Only clears the beacon. A notification already posted keeps its tinted barcode until the
        // next buildNotification call redraws it.
        this.beaconInfo = null;
    }
    @Override
    public void onTicketInspectionInProgress(Beacon beacon) {
        // The beacon is stored even when nothing is reposted, so the next notification built for
        // any ticket picks up its color.
        beaconInfo = beacon;
        if (BackendRegistry.getActiveBackend().isNotificationsEnabled()) {
            // Show beacon-specific color. Note that this only works as long
            // as the ticket was already displayed.
            if (this.ticketMeta != null && this.ticketContent != null && this.ticketMeta.isValid()) {
                this.notificationManager.notify(notificationIdFor(this.ticketMeta), buildNotification(this.ticketMeta, this.ticketContent));
            }
        }
    }

    /**
     * Shows the notification for the last requested ticket once its
     * data has been loaded and contains a barcode.
     */
    @Override
    public void onTicketLoaded(Ticket ticket) {
        BaseTicketMeta meta = lastTicketMeta;
        TicketData content = ticket.getTicketData();
        // Nothing is posted when the data lacks the "aztec_barcode" attribute, and an earlier
        // notification for the ticket is not removed.
        if (BackendRegistry.getActiveBackend().isNotificationsEnabled() && meta != null && content != null && content.getTicket().getAttributes().containsKey("aztec_barcode")) {
            this.notificationManager.notify(notificationIdFor(meta), buildNotification(meta, content));
        }
    }

    /**
     * Loads the data of the given ticket so that a notification with
     * the ticket title, the validity time and the barcode can be shown.
     */
    public void showTicket(BaseTicketMeta ticket) {

        // Returning here leaves any running load and lastTicketMeta untouched.
        if (!BackendRegistry.getActiveBackend().isNotificationsEnabled() || ticket == null) {
            return;
        }

        lastTicketMeta = ticket;
        final String purchaseId = ticket.getPurchaseId();

        // Only one load runs at a time: a newer request cancels the running load, so that
        // onTicketLoaded pairs lastTicketMeta with its own ticket's data.
        if (this.loadTask != null && this.loadTask.isRunning()) {
            this.loadTask.cancel(false);
        }
        // A new task is created for every request, and this notifier is passed as the listener
        // that receives onTicketLoaded.
        this.loadTask = new TicketLoadTask(this, this.contextRef.get().getApplicationContext(), purchaseId);
        this.loadTask.execute();
    }

    private Notification buildNotification(BaseTicketMeta ticket, TicketData content) {
        // Add barcode from saved ticket
        final Drawable b = UiHelper.loadDrawable(this.contextRef.get(), content.getTicket().getAttributes().containsKey("aztec_barcode") ? content.getTicket().getAttributes().get("aztec_barcode") : "");
        Bitmap barcode;
        // A BitmapDrawable gives its bitmap directly. Any other drawable is drawn at its intrinsic
        // size onto a new ARGB_8888 bitmap.
        if (b instanceof BitmapDrawable) {
            barcode = ((BitmapDrawable) b).getBitmap();
        } else {

            barcode = Bitmap.createBitmap(b.getIntrinsicWidth(), b.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(barcode);
            b.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            b.draw(canvas);
        }

        // Change color in barcode figure according to Beacon color code encoding
        if (beaconInfo != null) {
            // A return of 0 from getColorValue skips recoloring, so the barcode stays as loaded.
            int color = BeaconColors.getColorValue(beaconInfo.getMajor());
            if (color != 0) {
                // copy() with true produces a new mutable bitmap, so the pixels of the drawable's
                // own bitmap are left unchanged.
                Bitmap mutableBitmap = barcode.copy(barcode.getConfig(), true);
                int[] mutableBitmapIntArray = new int[mutableBitmap.getWidth() * mutableBitmap.getHeight()];
                mutableBitmap.getPixels(mutableBitmapIntArray, 0, mutableBitmap.getWidth(), 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight());
                // Only pixels exactly equal to opaque black are replaced. For example, 0xFF000000
                // becomes the beacon color, while a near-black anti-aliased edge such as
                // 0xFF010101 and all white pixels stay as they are.
                for (int i = 0; i < mutableBitmapIntArray.length; i++) {
                    if (mutableBitmapIntArray[i] == Color.BLACK) {
                        mutableBitmapIntArray[i] = color;
                    }
                }
                barcode = mutableBitmap;
                mutableBitmap.setPixels(mutableBitmapIntArray, 0, mutableBitmap.getWidth(), 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight());
            }
        }

        // The same number serves as the PendingIntent request code, so each ticket gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT then refreshes the purchase ID extra on an existing
        // one.
        int nmid = notificationIdFor(ticket);

        // Intent to start on click. Pass the remote ID
        // to the ticket activity, so it can be found.
        Intent notIntent = new Intent(this.contextRef.get(), TickeosTicketActivity.class);
        notIntent.putExtra("ticket", ticket.getPurchaseId());

        PendingIntent pI = PendingIntent.getActivity(this.contextRef.get(), nmid, notIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Expand notification to show barcode
        NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle()
            .bigPicture(barcode)
            .setBigContentTitle(ticket.getTitle())
            .setSummaryText(ticket.getValidDatetimeString());

        // The channel is made (again) before each notification; making it again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    this.contextRef.get().getString(R.string.tickeos_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            this.contextRef.get().getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // Build notification
        Notification notification = new NotificationCompat.Builder(this.contextRef.get(), CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(ticket.getTitle())
                .setContentText(ticket.getValidDatetimeString())
                .setContentIntent(pI)
                .setStyle(bps)
                .build();

        // Stored only after the notification is built, and these become what
        // onTicketInspectionInProgress reposts.
        this.ticketMeta = ticket;
        this.ticketContent = content;

        return notification;
    }

    /**
     * The ID is 305 plus the sum of the UTF-16 char values of the purchase ID. For example, "AB"
     * gives 305 + 65 + 66 = 436, and an empty purchase ID gives 305. The same purchase ID always
     * yields the same ID.
     */
    private int notificationIdFor(BaseTicketMeta meta) {
        char[] idChars = meta.getPurchaseId().toCharArray();
        int nmid = 305;
        for (int i = 0; i < idChars.length; i++) {
            nmid += idChars[i];
        }
        LogCat.v("TicketNotifier", "getNofitifationId()"+nmid);
        return nmid;
    }
}
