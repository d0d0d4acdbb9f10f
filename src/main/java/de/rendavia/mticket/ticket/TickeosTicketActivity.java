/*
 * Shows one stored ticket full-screen in portrait and keeps its display current. onCreate reads
 * the ticket id from the launching intent and starts a loader; onTicketMetaLoaded stores the
 * metadata and starts TicketLoadTask, and onTicketLoaded checks the ticket's signature, picks a
 * layout, wires the toolbar, header and pager, and draws them through refreshContent.
 * scheduleRefresh then posts a timer for just after the current ticket state ends, and window
 * focus changes cancel or re-arm it. Menu actions hand off to receipt or rebuy screens, and screen
 * brightness is raised while the ticket is visible or toggled by tapping the ticket page.
 */
package de.rendavia.mticket.ticket;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.dashboard.CreditListener;
import de.rendavia.mticket.buyticket.dashboard.LoadTicketTask;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.helper.TicketValidator;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TemplateWeek;
import de.rendavia.mticket.model.ticket.TicketHeader2;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketData;
import de.rendavia.mticket.model.ticket.TicketStateId;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.model.ticket.ticketstate.TicketState;
import de.rendavia.mticket.network.NetworkUtils;
import de.rendavia.mticket.peer.ticket.ReturnTripListener;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.ticket.header.TicketHeaderFactory;
import de.rendavia.mticket.ticket.header.TicketHeaderView;
import de.rendavia.mticket.ticket.pager.TicketPager;

import app.galtador.ui.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for page clicks, the activation button, the return-trip activation and
 * both load steps, so every callback writes into the shared fields below. ticketMeta must be set
 * before onTicketLoaded runs, because that method reads it without a null check.
 */
public class TickeosTicketActivity extends AppCompatActivity implements View.OnClickListener, CreditListener, ReturnTripListener,
        TicketLoadListener {

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY);
    }

    /**
     * Id taken from the "ticket" intent extra; both load tasks and the re-download request use it.
     */
    private String ticketId;

    /**
     * Set in onTicketLoaded; a null result finishes the activity instead.
     */
    private Ticket ticket;

    /**
     * Parsed data of the loaded ticket; its header state id selects the current TicketState and
     * its type selects the layout.
     */
    private TicketData ticketDetails;

    /**
     * Set in onTicketMetaLoaded; a null value finishes the activity there.
     */
    BaseTicketMeta ticketMeta;
    private TicketLoadTask ticketLoadTask;

    /**
     * Non-null only after scheduleRefresh has posted a refresh; focus loss removes the pending
     * runnable and clears it.
     */
    Handler refreshHandler;

    private Runnable refreshRunnable;
    private LoadTicketTask loadTask;
    private Button activationButton;
    private ViewGroup navigationGroup;
    /**
     * End of the current ticket state plus 500 ms, set by scheduleRefresh; onStart redraws once
     * this moment has passed.
     */
    private Date expiryDate;

    private TicketPager ticketPager;

    private ViewGroup headerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The library is initialised and the theme applied before super.onCreate, so the theme is
        // in place when the activity's views are created.
        TickeosLibraryInternal.init(this);
        setTheme(UiHelper.getTheme((Context) this));
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();
        // A missing extra stops the activity with an exception rather than showing an empty
        // screen.
        if (extras.containsKey("ticket")) {
            ticketId = extras.getString("ticket");
        } else {
            throw new RuntimeException("No ticket_id found. You have to provide this argument here.");
        }

        // Guards against starting a second metadata load while one is still running.
        if (loadTask == null || !loadTask.isRunning()) {
            if (this.getApplicationContext() != null) {
                loadTask = new LoadTicketTask(this, this.getApplicationContext(), ticketId);
                loadTask.execute();
            }
        }
    }

    @SuppressWarnings("deprecation")
    final void refreshContent() {

        if (headerContainer != null) {
            // A TicketHeaderView can rebind itself in place; any other container is emptied and
            // filled with a new view from the factory each time.
            if (headerContainer instanceof TicketHeaderView) {
                ((TicketHeaderView) headerContainer).bind(ticketMeta, ticketDetails);
            } else {
                headerContainer.removeAllViews();
                View headerView = TicketHeaderFactory.INSTANCE.createView(this, ticketMeta, ticketDetails);

                headerContainer.addView(headerView);
            }
        }

        // look up the template color of the current calendar week
        String weekColor = null;
        InputStream stream = null;
        // The template colour file is optional; when it is missing, stream stays null and the
        // pager gets a null colour.
        try {
            stream = new FileInputStream(TicketSyncService.getTicketTemplateColorFile(this));
        } catch (FileNotFoundException e) {
            // no color file present
        }
        if (stream != null) {
            // The file holds encrypted JSON: its bytes are decrypted with the shared key, turned
            // into a string and parsed as a list of TemplateWeek entries.
            byte[] decrypted = CryptoUtils.decrypt(NetworkUtils.readBytes(stream), CryptoUtils.getKey());
            String json = null;
            try {
                json = CryptoUtils.bytesToString(decrypted);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Type type = new TicketListTypeToken(this).getType();
            List<TemplateWeek> weeks = GsonProvider.getGson().fromJson(json, type);
            // Weeks are counted in a German calendar starting on Monday at the current clock time;
            // the first entry whose year and week number both match supplies the colour. For
            // example, a clock time in week 14 of 2024 picks the entry with year 2024 and week 14.
            Calendar calendar = Calendar.getInstance(Locale.GERMAN);
            calendar.setTimeInMillis(Clock.now());
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            int year = calendar.get(Calendar.YEAR);
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            if (weeks != null) {
                for (TemplateWeek templateWeek : weeks) {
                    if (templateWeek.getYear() == year && templateWeek.getWeek() == week) {
                        weekColor = templateWeek.getColor();
                        break;
                    }
                }
            }
        }
        ticketPager.bindTicket(this, ticket, ticketMeta, weekColor);

        // The activation controls follow the state the ticket header reports: when that state
        // matches the metadata, the button shows the activation text and the navigation group
        // appears; otherwise the group is hidden.
        final int ticketStateId = ticketDetails.getTicket().getHeader().getStateId();

        if(ticketMeta.getTicketState(this, ticketStateId).matchesMeta(ticketMeta)) {
            activationButton.setText(ticketMeta.getActivation().getButtonText());
            activationButton.setOnClickListener(this);
            navigationGroup.setVisibility(View.VISIBLE);
        } else if(navigationGroup != null) {
            navigationGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the ticket page toggle brightness only when the backend has no brightness toggle
        // of its own; otherwise onResume and onPause already force full brightness. A positive
        // value switches back to -1, the window default, and anything else switches to 1, full
        // brightness.
        if (v instanceof WebView) {
            if (!BackendRegistry.getActiveBackend().supportsBrightnessToggle()) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                if (layoutParams.screenBrightness > 0) {
                    layoutParams.screenBrightness = -1;
                } else {
                    layoutParams.screenBrightness = 1;
                }
                getWindow().setAttributes(layoutParams);
            }
        } else {
            // The activation button starts the return trip at the current clock time, with this
            // activity as the return-trip listener.
            if (R.id.btn_activation == v.getId()) {
                TicketStorageHelper.activateReturnTrip(this, this, ticketMeta, new Date(Clock.now()));
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // External entitlements get no menu at all. The two visibility rules below match the
        // showActionBar test in onTicketLoaded, so the toolbar is shown only when at least one
        // item can be visible.
        if (ticketMeta.isExternalEntitlement()) {
            return false;
        }
        getMenuInflater().inflate(R.menu.ticket_actions, menu);

        MenuItem receiptItem = menu.findItem(R.id.action_request_receipt);
        if (receiptItem != null) {
            receiptItem.setVisible(BackendRegistry.getActiveBackend().canRequestReceipt()
                    && ticketMeta.getPurchaseId() != null);
        }

        MenuItem buyAgainItem = menu.findItem(R.id.action_buy_again);
        if (buyAgainItem != null) {
            buyAgainItem.setVisible(BackendRegistry.getActiveBackend().supportsBuyAgain()
                    && ticketMeta.canBuyAgain());
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (headerContainer instanceof TicketHeaderView) {
            ((TicketHeaderView) headerContainer).refresh();
        } else {
            headerContainer = null;
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_request_receipt) {
            String requestId = ticketMeta.getPurchaseId();
            // Both menu actions open their target screen with FLAG_ACTIVITY_CLEAR_TOP and finish
            // this activity, so pressing back does not return to the ticket.
            Intent intent = new TickeosIntentBuilder().requestReceipt(requestId).create(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        } else if (itemId == R.id.action_buy_again) {
            TicketAction action = ticketMeta.getRebuyNextAction();
            // The metadata's rebuy action opens the product screen, with "rebuy_ticket" passed as
            // the second argument.
            Intent intent = new TickeosIntentBuilder().privShowProduct(action, "rebuy_ticket").create(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Undoes the full-brightness override set in onResume, so leaving the ticket restores the
        // system brightness.
        if (BackendRegistry.getActiveBackend().supportsBrightnessToggle()) {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(layout);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (BackendRegistry.getActiveBackend().supportsBrightnessToggle()) {
            // don't dim down ticket screen
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            getWindow().setAttributes(layout);
        }

        // While the metadata load is still running, the expired-template check waits for
        // onTicketMetaLoaded, which shows the same dialog.
        if (null == loadTask || !loadTask.isRunning()) {
            showTemplateExpiredDialog();
        }
    }

    private void showTemplateExpiredDialog() {
        // The dialog cannot be cancelled; its only button finishes the activity through
        // ActivityFinishListener.
        if (ticketMeta.isTemplateExpired()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(R.string.ticket_expired)
                    .setPositiveButton(R.string.dialog_set, new ActivityFinishListener(this));
            dialogBuilder.create().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Coming back after the stored expiry moment has passed redraws the ticket straight away,
        // since a timer posted earlier may have been removed while the activity was not in focus.
        if (expiryDate != null && expiryDate.getTime() < Clock.now()) {
            refreshContent();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When focus returns, a new refresh is scheduled unless the ticket load is still running;
        // in that case onTicketLoaded schedules it itself. On focus loss the pending runnable is
        // removed so no redraw fires in the background.
        if (hasFocus) {
            if (ticketLoadTask != null && ticketLoadTask.isRunning()) {
                return;
            } else {
                scheduleRefresh();
            }
        } else {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(refreshRunnable);
                refreshHandler = null;
            }
        }
    }

    public void onUpdateReceived(Boolean updated) {
        // Redraws only when the update reports a change; false leaves the screen as it is.
        if (updated) {
            refreshContent();
        }
    }

    protected void scheduleRefresh() {
        // Nothing is scheduled for expired templates, for a ticket not yet loaded, or for a state
        // with no end time.
        if (ticketMeta != null && !ticketMeta.isTemplateExpired()) {
            if (ticketDetails != null && ticketDetails.getTicket() != null) {
                final int ticketStateId = ticketDetails.getTicket().getHeader().getStateId();

                final TicketState ticketState = ticketMeta.getTicketState(this, ticketStateId);

                if (ticketState.getEnd() == null) {
                    return;
                }

                // The extra 500 ms makes the refresh fire just after the state has ended. For
                // example, with an end time of 10:00:00.000 and a clock time of 09:59:50.000,
                // expiryDate is 10:00:00.500 and the runnable is posted with a delay of 10,500 ms.
                // An end that has already passed posts nothing; onStart then redraws.
                long next = ticketState.getEnd().getTime() + 500L;
                expiryDate = new Date(next);

                if (expiryDate.after(new Date(Clock.now()))) {
                    long millisecondsLeft = expiryDate.getTime() - Clock.now();
                    refreshHandler = new Handler();
                    refreshRunnable = new TicketRefreshRunnable(this);
                    refreshHandler.postDelayed(refreshRunnable, millisecondsLeft);
                }
            }
        }
    }

    @Override
    public void onTicketMetaLoaded(BaseTicketMeta ticket) {
        this.ticketMeta = ticket;

        if (ticketMeta == null) {
            LogCat.e("TickeosTicketActivity",
                    "onCreate() TicketId " + ticketId + " not found in Table ticket_meta");
            finish();
            return;
        }

        // The expired-template dialog is shown as soon as metadata arrives, but the ticket load
        // below still starts.
        showTemplateExpiredDialog();

        String ticketId = this.ticketId;
        if (ticketLoadTask == null || !ticketLoadTask.isRunning()) {
            ticketLoadTask = new TicketLoadTask(this, this.getApplicationContext(), ticketId);
            ticketLoadTask.execute();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onTicketLoaded(Ticket ticket) {
        this.ticket = ticket;

        if (ticket == null) {
            LogCat.e("TickeosTicketActivity",
                    "TicketId " + this.ticketId + " not found in Table ticket");
            finish();
            return;
        }

        ticketDetails = ticket.getTicketData();

        SharedPrefs.getLong(this, MobileShopPrefKey.TICKEOS_VERSION_DATE, 0L).longValue();

        // A validity limit of 0 or less means the backend version never becomes outdated;
        // otherwise it is outdated from that moment on.
        boolean versionOutdated = (BackendRegistry.getActiveBackend()
                .getValidUntil() > 0 && Clock.now() >= BackendRegistry.getActiveBackend().getValidUntil());

        // Only a ticket without a template (nothing to show) is not checked while the version is
        // current; a template without signature, certificate or key fails the check.
        boolean checkSignature = versionOutdated || this.ticket.getTemplate() != null;

        // A failed check shows a non-cancelable error dialog, tracks the error and queues a fresh
        // download of this ticket id. The method then goes on to build the screen, so the ticket
        // stays behind the dialog.
        if (checkSignature && !new TicketValidator(getApplicationContext()).validate(this.ticket, ticketMeta, ticketDetails)) {
            final int errorStringId = R.string.error_ticket_signature_invalid;
            AlertDialog.Builder builder = ErrorDialogs.createBaseBuilder(this).setMessage(errorStringId);
            builder.setCancelable(false);
            builder.setNeutralButton(R.string.dialog_set, new TicketDialogFinishListener(this));
            builder.create().show();
            TrackingManager.getTracker().trackErrorEvent("global",
                    getString(R.string.error_ticket_signature_invalid));

            // request a new download of this ticket
            ArrayList<String> ticketIds = new ArrayList<>(1);

            ticketIds.add(ticketId);
            TickeosLibraryInternal.startTicketDownload(this, ticketIds);
        }

        // The layout depends on the ticket: type "vdv" has its own layout, a TicketHeader2 header
        // uses the second layout, and everything else, including missing details, uses the
        // default.
        if (ticketDetails != null && ticketDetails.getTicket() != null) {
            if ("vdv".equals(ticketDetails.getTicket().getType())) {
                setContentView(R.layout.tickeos_ticket_activity_vdv);
            } else {
                if (ticketDetails.getTicket().getHeader() instanceof TicketHeader2) {
                    setContentView(R.layout.tickeos_ticket_activity2);
                } else {
                    setContentView(R.layout.tickeos_ticket_activity);
                }
            }
        } else {
            setContentView(R.layout.tickeos_ticket_activity);
        }

        Toolbar tickeosToolbar = findViewById(R.id.tickeos_toolbar);

        // The toolbar is shown only when a receipt or a rebuy is possible, matching the menu items
        // built in onCreateOptionsMenu.
        boolean showActionBar = !ticketMeta.isExternalEntitlement()
                && ((BackendRegistry.getActiveBackend().canRequestReceipt() && ticketMeta.getPurchaseId() != null)
                || (BackendRegistry.getActiveBackend().supportsBuyAgain() && ticketMeta.canBuyAgain()));

        if (tickeosToolbar != null) {
            setSupportActionBar(tickeosToolbar);

            if (showActionBar) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }

        navigationGroup = findViewById(R.id.grp_navigation);
        activationButton = findViewById(R.id.btn_activation);

        ticketPager = findViewById(R.id.tickeos_ticket_pager);

        if (ticketDetails != null && ticketDetails.getTicket() != null) {
            // Adding the BELOW rule with anchor 0 removes the pager's below-header placement; ipsi
            // tickets and compact headers use this so the pager is no longer laid out under the
            // header.
            if ("ipsi".equals(ticketDetails.getTicket().getType())) {
                ticketDetails.getTicket().applyCompatibility();
                ((RelativeLayout.LayoutParams) ticketPager.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
            }

            if (ticketDetails.getTicket().getHeader() instanceof TicketStateId) {
                if (((TicketStateId) ticketDetails.getTicket().getHeader()).isCompact()) {
                    ((RelativeLayout.LayoutParams) ticketPager.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                }
            }
        }

        headerContainer = findViewById(R.id.tickeos_ticket_header);
        ticketPager.setPageClickListener(this);
        ticketPager.setBackgroundColor(ContextCompat.getColor(this, R.color.tickeos_text_white));
        // refreshContent runs only after the header container, pager and activation views have
        // been looked up, because it reads them all.
        refreshContent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The backend's drawable name is looked up in the resource package and set as the
            // window background, which the system bars draw on once
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. The name must match an existing drawable,
            // because an unknown name resolves to id 0.
            Drawable statusBarColor = getResources().getDrawable(getResources().getIdentifier(
                    BackendRegistry.getActiveBackend().getBackgroundDrawableName(), "drawable",
                    LocaleHelper.getResourcePackage(getResources())));
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setBackgroundDrawable(statusBarColor);
        }

        // Schedules the first expiry refresh now that ticketDetails is set; before this point
        // scheduleRefresh would return without posting anything.
        scheduleRefresh();
    }

}
