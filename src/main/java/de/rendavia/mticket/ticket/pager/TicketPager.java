/*
 * Hosts a ViewPager of ticket pages plus a circle page indicator, inflated from a layout by either
 * constructor. bindTicket supplies the activity and ticket the rest relies on: it sets the pager
 * background from the ticket's Base64 background image, creates the adapter once, registers it
 * with the beacon scanner when one exists, and colors or hides the indicator. While the window has
 * focus and the backend enables Aztec updates, a Timer runs AztecImageTask every ten seconds to
 * push a newly encoded barcode image into the adapter; losing focus stops it. Detaching drops the
 * adapter and unregisters it from the scanner.
 */
package de.rendavia.mticket.ticket.pager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.beacon.BeaconScanner;
import de.rendavia.mticket.common.ColorUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.ColoredTicketState;
import de.rendavia.mticket.model.ticket.ListTicketState;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketData;
import de.rendavia.mticket.model.ticket.TicketHeader3;
import de.rendavia.mticket.model.ticket.TicketStateId;
import de.rendavia.mticket.secureticketing.SecureTicketing;
import de.rendavia.mticket.view.pageindicator.TickeosCirclePageIndicator;

import app.galtador.ui.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class TicketPager extends RelativeLayout {

    /**
     * Null until the first bindTicket; later binds reuse it, and AztecImageTask's UI-thread
     * callback writes barcodes into it.
     */
    TicketPagerAdapter adapter;

    private Activity activity;

    private ViewPager viewPager;

    private TickeosCirclePageIndicator pageIndicator;

    /**
     * Stays null unless initViews finds beacons usable; every beacon call checks it first.
     */
    private BeaconScanner beaconManager;

    private Ticket ticket;

    /**
     * Set and cleared together with updateTask by onWindowFocusChanged and cancelUpdates.
     */
    private Timer updateTimer;

    private AztecImageTask updateTask;

    private PageViewTracker pageChangeListener;

    /**
     * Cancels the task before the timer, then purges the timer's queue; a cancelled Timer cannot
     * schedule again, so both fields are nulled and a new pair is created on the next focus gain.
     */
    private void cancelUpdates() {

        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }

        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.viewPager != null) {
            // Setting a null adapter makes ViewPager destroy its current pages, which destroys
            // their WebViews in destroyItem.
            this.viewPager.setAdapter(null);
        }

        if (this.beaconManager != null) {
            // Unregisters the same adapter instance that bindTicket added, so the scanner stops
            // calling into an adapter whose pages are gone.
            this.beaconManager.removeListener(getContext(), adapter);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        if (BackendRegistry.getActiveBackend().isAztecBarcodeUpdateEnabled()) {
            if (hasWindowFocus) {
                // Any earlier timer is stopped first so repeated focus gains do not leave two
                // timers running.
                if (updateTimer != null || updateTask != null) {
                    cancelUpdates();
                }

                updateTimer = new Timer();
                // The task uses the activity and ticket from the last bindTicket and runs on the
                // Timer's own background thread, starting with no delay.
                updateTask = new AztecImageTask(activity, ticket);
                // update every 10 secs
                updateTimer.scheduleAtFixedRate(updateTask, 0, 10000);
            } else {
                cancelUpdates();
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public TicketPager(Context context) {
        super(context);
        initViews();
    }

    public TicketPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(
                R.layout.tickeos_ticket_pager, this);

        this.viewPager = findViewById(
                R.id.tickeos_ticket_view_pager);

        this.pageIndicator = findViewById(
                R.id.tickeos_ticket_page_indicator);

        // Beacons are scanned only on API 21 or later, when the active backend enables them and
        // coarse location permission is already granted; the permission is checked here, not
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && BackendRegistry.getActiveBackend().isBeaconEnabled()
                && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            this.beaconManager = BeaconScanner.getInstance();
        }
    }

    private View.OnClickListener clickListener;

    public void setPageClickListener(OnClickListener listener) {
        // Must be set before the first bindTicket to reach the adapter, since it is only copied
        // when the adapter is created.
        this.clickListener = listener;
    }

    public void bindTicket(Activity activity, Ticket ticket, BaseTicketMeta meta,
            String colorCode) {

        this.activity = activity;
        this.ticket = ticket;

        TicketData ticketData = ticket.getTicketData();

        // The background stays this fallback pixel when there is no content or no image, or when
        // decoding throws, in which case the exception is logged.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
                R.drawable.fallback_pixel);

        if (ticketData.getContent() != null && ticketData.getContent().getBackgroundImage() != null) {
            try {
                ByteArrayInputStream imageStream = new ByteArrayInputStream(
                        Base64.decode(ticketData.getContent().getBackgroundImage(), Base64.DEFAULT));
                Bitmap theImage = BitmapFactory.decodeStream(imageStream);
                drawable = new BitmapDrawable(getResources(), theImage);
                imageStream.close();
            } catch (Exception e) {
                LogCat.stackTrace("TicketPager", e);
            }
        }
        this.viewPager.setBackground(drawable);

        // On later binds the existing adapter keeps the meta, ticket data and color code it was
        // built with and only reloads its open pages.
        if (this.adapter == null) {
            this.adapter = new TicketPagerAdapter(this.activity, meta, ticketData, colorCode);
            this.adapter.setClickListener(clickListener);
            this.viewPager.setAdapter(this.adapter);
            if (this.beaconManager != null) {
                this.beaconManager.addListener(this.activity, this.adapter);
            }
        } else {
            this.adapter.notifyDataSetChanged();
        }

        // A new tracker is made on every bind, sized by the adapter's current page count.
        pageChangeListener = new PageViewTracker(this.activity, this.adapter.getCount());
        this.pageIndicator.setOnPageChangeListener(pageChangeListener);

        // The indicator is shown only for two or more pages; with one page it is hidden.
        if (this.viewPager.getAdapter() != null
                && this.viewPager.getAdapter().getCount() > 1) {
            this.pageIndicator.setViewPager(this.viewPager);
            TicketStateId tsId = (TicketStateId) ticketData.getContent()
                    .getTicketStateId();
            // The indicator color follows the ticket state's display state: black by default, the
            // color of a colored state, or the first color of a list state; the list check runs
            // second, so it overrides.
            TicketHeader3 h3 = meta.getTicketState(getContext(), tsId.getId()).buildHeader(tsId);

            int pageIndicatorColor = Color.BLACK;
            if (h3.getDisplayState() instanceof ColoredTicketState) {
                ColoredTicketState cts = (ColoredTicketState) h3.getDisplayState();
                pageIndicatorColor = ColorUtils.parseColor(cts.getColor());
            }

            if (h3.getDisplayState() instanceof ListTicketState) {

                pageIndicatorColor = ColorUtils.parseColor(
                        ((ListTicketState) h3.getDisplayState()).getColors().get(0));
            }
            this.pageIndicator.setIndicatorColor(pageIndicatorColor);

        } else {
            this.pageIndicator.setVisibility(View.GONE);
        }

        // Tracks the first page right away, since the listener only hears later page changes.
        pageChangeListener.onPageSelected(0);
    }

    class AztecImageTask extends TimerTask {

        private Activity activity;

        private Ticket ticket;

        private AztecImageTask(Activity activity, Ticket ticket) {
            this.activity = activity;
            this.ticket = ticket;
        }

        /**
         * Renders a 300 by 300 ARGB bitmap, compresses it as PNG at quality 100 and Base64-encodes
         * the bytes; any exception is printed and the next timer tick runs again.
         */
        @Override
        public void run() {
            try {
                // set priority for this thread to highest value
                Thread.currentThread().setName("UpdateAztecImageTask");
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                SecureTicketing.getInstance(getContext());
                Bitmap bitmap;
                Base64.decode(ticket.getBarcodeData(), Base64.DEFAULT);
                bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                final String barcodeEncoded = Base64.encodeToString(out.toByteArray(),
                        Base64.DEFAULT);
                // The result is handed over on the UI thread because setAztecBarcode reloads
                // WebViews, which must be touched there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setAztecBarcode(barcodeEncoded);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
