/*
 * Shows the user's tickets as a tab pager of list pages, or a login prompt when no tickets are
 * stored and no non-anonymous session exists. onStart makes this choice each time and picks the
 * starting tab from the arguments, then the saved preference, then VALID. From onAttach to
 * onDetach it listens for ticket sync, ticket download and clock events, which drive the progress
 * bar of the visible page, the connection hint and reloads of the pages registered with
 * addRefreshListener. A Timer schedules a further refresh at the earliest time the pages report,
 * at most a day ahead, and is rebuilt whenever meta downloads stop. syncAfterBuy is set when a
 * browser purchase returns; it makes the next start sync with a short timeout and show an error
 * dialog if that sync fails. setupNavigation sets the buy and journey planner buttons from the
 * active backend's flags.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.TimeChangeListener;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.login.GuestLoginFragment;
import de.rendavia.mticket.helper.InspectionHelper;
import de.rendavia.mticket.helper.LoadingHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;

import app.galtador.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Fragment showing the ticket lists in a pager, or the login prompt if the user is not logged in.
 */
public class TicketListPagerFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        TickeosLibraryTicketDownloadEventListener, TickeosLibraryTicketSyncEventListener, TimeChangeListener,
        InspectionHelper.InspectionLifecycleListener {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY);
    /**
     * The ViewGroup containing UI elements shown if the user is not logged in.
     */
    private ViewGroup loginContainer;
    /**
     * The Button to open the login menu.
     */
    private Button loginButton;
    /**
     * The Button to open the backend change menu.
     */
    private Button changeBackendButton;

    /**
     * The Button to open the PurchaseVoucher menu.
     */
    private Button voucherButton;
    /**
     * The ViewPager containing fragments for each ticket list.
     */
    private ViewPager pager;
    /**
     * Adapter providing the ticket list pages.
     */
    private TicketListPagerAdapter pagerAdapter;
    /**
     * Timer to refresh the ticket lists at the next refresh time.
     */
    private Timer refreshTimer;

    /**
     * Pages that reload on refresh events and supply times to scheduleMidnightRefresh through
     * getStableId. addRefreshListener adds without a duplicate check, and removeRefreshListener
     * drops only the first equal entry. So a page added twice is reloaded twice per event and must
     * be removed twice.
     */
    private final ArrayList<TicketListBaseFragment> refreshListeners = new ArrayList<>();

    /**
     * The currently showed ticket list represented by {@link TicketListTabId}.
     */
    private TicketListTabId currentTab;
    /**
     * The {@link TicketDao} to obtain the ticket list representations.
     */
    private TicketDao ticketRepository;

    /**
     * This flag is set to true to ignore one {@link #onAllTicketDownloadsFinished()} event. It is set to true in
     * {@link #onResume()}.
     */
    private boolean skipNextDownloadRefresh;

    /**
     * If set, the ticket sync is started with short timeout and a failed sync shows an error dialog.
     */
    boolean syncAfterBuy = false;

    /**
     * Android recreates fragments through this public no-argument constructor, for example after
     * process death. Anything the fragment needs must therefore travel in its arguments, such as
     * the tab key that onStart reads.
     */
    public TicketListPagerFragment() {
    }

    /**
     * Replaces any pending refresh timer and schedules one refresh at the earliest of "now plus
     * one calendar day" and the smallest getStableId() value below that, read as epoch millis; -1
     * means a page has no time. Example: now 10:00 and one page returns 14:30 today, so the
     * refresh runs at 14:30. If that time is not after Clock.now(), nothing is scheduled, and the
     * old timer stays cancelled.
     */
    final void scheduleMidnightRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Adding one calendar day keeps the wall-clock time, so the default target is the same
        // time tomorrow. Called at 10:00 Monday, it is 10:00 Tuesday. That is usually 24 hours
        // ahead, but 23 or 25 across a daylight-saving switch.
        c.add(Calendar.DATE, 1);

        long nextRefreshTime = c.getTimeInMillis();

        for (TicketListBaseFragment fragment : refreshListeners) {
            long fromFragment = fragment.getStableId();
            // Any value other than -1 counts, even one already past. Example: at 10:00, a page
            // returning 09:00 today lowers the target to 09:00. The check below then fails, and no
            // refresh is scheduled at all, whatever the other pages return.
            if (fromFragment != -1 && fromFragment < nextRefreshTime) {
                nextRefreshTime = fromFragment;
            }
        }
        Date next = new Date(nextRefreshTime);

        if (next.after(new Date(Clock.now()))) {
            // The delay is taken from the same Clock that the check above uses, so it is positive
            // here.
            long delay = next.getTime() - Clock.now();
            // java.util.Timer runs RefreshTimerTask on the Timer's own background thread, not on
            // the main thread.
            refreshTimer.schedule(new RefreshTimerTask(this), delay);
        }
    }

    /**
     * Points the progress bar fields at the views of the page currently shown, so
     * updateProgressBar affects the visible list. Does nothing without a pager or current view,
     * and then the fields keep their previous targets.
     */
    private void findProgressViews() {
        if (pager != null) {

            int idx = pager.getCurrentItem();
            int browsed = pager.getChildCount();

            // The cast requires the pager's adapter to be a TicketListPagerAdapter. onCreateView
            // installs pagerAdapter, so this holds once the view exists.
            final View view = ((TicketListPagerAdapter) pager.getAdapter()).getCurrentView();
            if (view != null) {
                // These fields come from the base fragment. findViewById returns null if the
                // current page lacks these ids, and that null is stored as the new target.
                mProgressbarText = view.findViewById(R.id.progressbar_text);
                mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
            }
        }
    }

    public void removeRefreshListener(final TicketListBaseFragment ticketListBaseFragment) {
        refreshListeners.remove(ticketListBaseFragment);
    }

    /**
     * Reloads every registered ticket list page. This runs on sync end, meta download end, time
     * change and the refresh timer, always on the calling thread.
     */
    protected void notifyRefreshListeners() {
        // The list must not change while this loop runs. Adding or removing a listener from inside
        // reload makes the ArrayList iterator throw ConcurrentModificationException.
        for (final TicketListBaseFragment f : refreshListeners) {
            f.reload();
        }
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        // The first download-finished event after each onResume is consumed without updating the
        // connection hint.
        if (skipNextDownloadRefresh) {
            skipNextDownloadRefresh = false;
            return;
        }
        // Download events are registered from onAttach, so getView() can be null here.
        LoadingHelper.updateConnectionHint(getView());
    }

    // begin Fragment lifecycle methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The casts pick the addListener overload for each interface. Both registrations are
        // undone in onDetach, so events arrive for the whole attached period, also while no view
        // exists.
        TickeosLibraryInternal.addTicketSyncListener(this);
        TickeosLibraryInternal.addTicketDownloadListener(this);

        Clock.addListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Only the login button and, when enabled, the voucher button get
        // this listener in onCreateView. Any other id falls through all branches and does nothing.
        final int id = v.getId();

        if (id == R.id.tickeos_ticketlist_login_register) {
            TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_ticket_list_button_login));

            Backend backend = BackendRegistry.getActiveBackend();

            // Which of the two login paths is taken depends only on the backend flags.
            if (!backend.hasMobileShopServer() && backend.isTConnect()) {
                // T-Connect backend without mobile shop server: load the server from the database
                // instead of showing the GuestLoginFragment

                loadTConnectServerFromDB();
            } else {
                getEosFragmentManager().addFragment(new GuestLoginFragment(), null, 0, null, true, "LoginFragment", -1);
            }

        } else if (id == R.id.tickeos_ticketlist_login_change_backend) {

            TickeosLibrary.getBackendSelectionDialog(getContext(),true).show();

        } else if (id == R.id.tickeos_ticketlist_voucher_button) {

            BaseFragment productVoucherFragment = new ProductVoucherFragment();
            // The origin argument goes into the fragment's arguments before it is added, so it is
            // already there when ProductVoucherFragment is created and reads them.
            productVoucherFragment.initArguments().putString("origin", "direct");
            mActivity.getEosFragmentManager().addFragment(productVoucherFragment, null, 0, null, true,
                "ProductFragment", -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a sync with downloads enabled and normal timeout as soon as the fragment is
        // created. The pager is not yet built here, so findProgressViews does nothing.
        syncTickets(true, false);
        // Without this call the framework never invokes onCreateOptionsMenu, onPrepareOptionsMenu
        // or onOptionsItemSelected for this fragment, and the cart item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds the ticketlist menu. onPrepareOptionsMenu later looks for its action_cart item and
        // copes with it being absent.
        inflater.inflate(R.menu.ticketlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // onStart and setupNavigation read this repository, so they need a view created first.
        ticketRepository = new TicketDao(DatabaseProvider.getInstance(getActivity()));

        // inflate the layout for this fragment
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_ticketlist_pager, container, false);
        // get the nested ViewPager from the layout
        pager = view.findViewById(R.id.tickeos_ticketlist_pager);
        // use the root activity to create the nested pager adapter
        pagerAdapter = new TicketListPagerAdapter(getActivity(), getChildFragmentManager());
        // Keeps up to two pages on each side of the current one alive, so swiping between nearby
        // tabs does not recreate their fragments.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        // From here on, each page change calls onPageSelected, which keeps currentTab and the tab
        // argument in step with the visible page. The two scroll callbacks of this listener are
        // empty.
        pager.addOnPageChangeListener(this);

        // The three buttons are looked up inside loginContainer rather than the root, so they are
        // hidden together with it whenever onStart shows the pager.
        loginContainer = view.findViewById(R.id.tickeos_ticketlist_login);
        loginButton = loginContainer.findViewById(R.id.tickeos_ticketlist_login_register);
        changeBackendButton = loginContainer.findViewById(R.id.tickeos_ticketlist_login_change_backend);
        voucherButton = loginContainer.findViewById(R.id.tickeos_ticketlist_voucher_button);

        Backend backend = BackendRegistry.getActiveBackend();
        // The voucher button gets a click listener only when vouchers are enabled, so onClick's
        // voucher branch is reached only for such backends.
        if (backend.isVoucherEnabled()) {
            voucherButton.setVisibility(View.VISIBLE);
            voucherButton.setOnClickListener(this);
        } else {
            voucherButton.setVisibility(View.GONE);
        }
        loginButton.setOnClickListener(this);

        // The change-backend button is hidden unconditionally and, unlike the login button, gets
        // no click listener here.
        changeBackendButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        // All three registrations made in onAttach are removed here, before super.onDetach runs.
        TickeosLibraryInternal.removeTicketSyncListener(this);
        TickeosLibraryInternal.removeTicketDownloadListener(this);

        Clock.removeListener(this);

        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_cart) {
            // If this screen was opened from the summary, go back to it instead of stacking a
            // second summary.
            if (getTargetFragment() instanceof SummaryFragment) {
                getEosFragmentManager().popBackStack();
            } else {
                startFragment(new SummaryFragment(), "SummaryFragment");
            }
            // Returning true marks the cart click as consumed, so the activity and other fragments
            // do not handle it too.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // find the tab belonging to the page, that has been selected
        TicketListTabId selectedTab = pagerAdapter.getTabId(position);
        // if it differs from the current tab, update it
        if (!selectedTab.equals(currentTab)) {
            // Tracking and argument update happen only on a real tab change. A tab other than
            // VALID, CREDIT or EXPIRED returns without either.
            currentTab = selectedTab;
            String screenName;
            switch (currentTab) {
                case VALID:
                    screenName = getString(R.string.tickeos_tracking_ticket_list_button_valid);
                    break;
                case CREDIT:
                    screenName = getString(R.string.tickeos_tracking_ticket_list_button_credit);
                    break;
                case EXPIRED:
                    screenName = getString(R.string.tickeos_tracking_ticket_list_button_history);
                    break;
                default:
                    return;
            }
            TrackingManager.getTracker().trackButtonEvent(screenName);

            // Example: swiping to the EXPIRED page stores 2 under this key, so the next onStart
            // opens EXPIRED even if LAST_ACTIVE_TAB holds 0.
            final Bundle args = getArguments();
            // onStart reads this key back, and it overrides the tab saved in the preferences.
            args.putInt("de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB", currentTab.toInt());
            setArguments(args);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the inflated menu has no action_cart item. In that case only
        // the base class handles the menu.
        MenuItem item = menu.findItem(R.id.action_cart);
        if (item != null) {
            CartContextStorage cartContextStorage = CartContextStorage.getInstance(getContext());

            CartPriceItem cartPrice = cartContextStorage.getCartContext().getCartPriceRequestBody();
            // The cart item is shown only when the cart is enabled, the user is logged in and the
            // cart holds items or vouchers. Otherwise it is hidden.
            if (BackendRegistry.getActiveBackend().isCartEnabled()
                    && MobileShopSession.isLoggedIn(getActivity())
                    && cartPrice != null
                    && (cartPrice.getCart().getItems().size() > 0 || cartPrice.getCart().hasVouchers())) {

                // getActionView is used without a null check, so this code requires action_cart to
                // be declared with an action view layout.
                View actionView = item.getActionView();
                TextView cartText = actionView.findViewById(R.id.tickeos_menu_item_cart_quantity);
                // The count badge is updated only when there are items. A cart with only vouchers
                // shows the icon without changing the badge.
                if (cartText != null && cartPrice.getCart().getItems().size() > 0) {
                    // Example: a cart with three items and two vouchers shows 3; vouchers never
                    // count toward the badge.
                    cartText.setText(String.valueOf(cartPrice.getCart().getItems().size()));
                    // The item count is passed twice: first to choose the plural form, then as the
                    // format argument filled into that form.
                    actionView.setContentDescription(getContext().getResources().getQuantityString(R.plurals.tickeos_talkback_cart_menu,
                            cartPrice.getCart().getItems().size(), cartPrice.getCart().getItems().size()));
                }

                // A custom action view takes the click itself, so it is forwarded to
                // onOptionsItemSelected.
                actionView.setOnClickListener(new CartMenuClickListener(this, item));

                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The browser purchase (PurchaseClickListener, request code 7777) ended with a purchase:
        // its ticket is fetched by the sync after buy when the list shows again.
        if (requestCode == 7777 && resultCode == Activity.RESULT_OK) {
            syncAfterBuy = true;
        } else {
            // Other request codes go to the base class. So does request 7777 with any result
            // except RESULT_OK, such as a cancelled purchase. Either way syncAfterBuy is left
            // unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes onAllTicketDownloadsFinished skip its next event.
        skipNextDownloadRefresh = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        MobileShopAuthType authType = MobileShopSession.getAuthType(getContext());
        // The pager is shown whenever tickets are stored, even for anonymous or logged-out users.
        // The login prompt appears only with no tickets and no non-anonymous login.
        if (ticketRepository.hasTickets() || (authType != MobileShopAuthType.ANONYMOUS && MobileShopSession.isLoggedIn(getContext()))) {

            // user is logged in, show pager
            loginContainer.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);

            // determine the last active tab and modify it according to bundle arguments
            @SuppressWarnings("ConstantConditions")
            String recentActiveTabIdString = SharedPrefs.getString(getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB,
                    String.valueOf(TicketListTabId.VALID.toInt()));

            Integer recentActiveTabId;

            try {
                // The tab is stored as a string. An unparsable value falls back to VALID.
                recentActiveTabId = Integer.valueOf(recentActiveTabIdString);
            } catch (NumberFormatException e) {
                recentActiveTabId = TicketListTabId.VALID.toInt();
            }

            // Example: a stored value of 5 parses fine but matches no tab, so fromInt returns null
            // and the check below turns it into VALID.
            TicketListTabId recentTab = TicketListTabId.fromInt(recentActiveTabId);
            // if no tab is set, fallback to VALID
            if (recentTab == null) {
                recentTab = TicketListTabId.VALID;
            }

            // if the arguments request a specific tab, modify the tab accordingly
            if (getArguments() != null) {
                // -1 means the arguments request no tab. A requested tab wins over the saved one.
                int requestTab = getArguments().getInt("de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB", -1);
                if (requestTab != -1) {
                    recentTab = TicketListTabId.fromInt(requestTab);
                }
            }

            // find the position of the recent tab
            int position = pagerAdapter.indexOfTab(recentTab);
            // A tab not present in the adapter falls back to the first page.
            if (position < 0) {
                // tab has not been found, fall back to valid tab
                position = 0;
            }
            // set the current tab to the found tab id and let the page display that tab
            currentTab = recentTab;
            // currentTab is set before selecting the page. When that selection reaches
            // onPageSelected with the same tab, it is not tracked as a tab change and the
            // arguments are not rewritten.
            pager.setCurrentItem(position);

            // start auto sync
            boolean syncRunning = getActivity() != null
                    && TicketSyncService.isRunning(getActivity().getApplicationContext());
            if (syncRunning) {
                updateProgressBar(true, "");
            }
            // After a purchase, or when the clock requires it, a sync with short timeout starts
            // unless one is already running. In every other case a sync starts only if idle and
            // due.
            if (syncAfterBuy || Clock.isSyncDue(getActivity().getApplicationContext())) {
                // Example: syncAfterBuy is true and no sync runs, so syncTickets starts one at
                // once, with downloads and a short timeout. If a sync is already running, the call
                // falls back to startSyncIfIdle. The flag then stays set until a sync finishes or
                // the dialog clears it.
                if (!syncRunning) {
                    syncTickets(true, true);
                } else {
                    startSyncIfIdle();
                }
            } else {
                startSyncIfIdle();
            }

            getNavigationController().showToolbarActions();
            getNavigationController().showButtonBar();

            // The refresh timer is set up only in the logged-in branch.
            scheduleMidnightRefresh();
        } else {
            // user is not logged in, show login/register dialog
            loginContainer.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);

            getNavigationController().hideToolbarActions();
            getNavigationController().hideButtonBar();
        }

        // Added here and removed in onStop, so inspection callbacks reach this fragment only
        // between start and stop.
        InspectionHelper.addListener(this);
    }

    @Override
    public void onStop() {
        // store the tab that was active, when the user stopped to interact with the app
        int currentItem = pager.getCurrentItem();
        // The tab of the current page is saved as a string, and onStart parses it back.
        TicketListTabId activeTab = pagerAdapter.getTabId(currentItem);
        // Example: with the CREDIT page current this stores "1".
        SharedPrefs.saveString(getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB, String.valueOf(activeTab.toInt()));

        InspectionHelper.removeListener(this);

        super.onStop();
    }

    // end Fragment lifecycle methods

    @Override
    public void onTicketDownloadFailed(String ticketId, int failCount) {
        // Each failed ticket download updates the connection hint at once. There is no skip flag
        // here, unlike in onAllTicketDownloadsFinished.
        LoadingHelper.updateConnectionHint(getView());
    }

    /**
     * Nothing happens per ticket. Pages reload as a batch when meta downloads or the sync finish.
     */
    @Override
    public void onTicketDownloadFinished(String id) {
    }

    @Override
    public void onTicketDownloadStarted(String id) {
    }

    @Override
    public void onTicketMetaDownloadFailed(HttpResponseStatus httpResponseCode, List<String> tickets) {
    }

    @Override
    public void onTicketMetaDownloadFinished(final List<String> tickets) {
        notifyRefreshListeners();
    }

    @Override
    public void onTicketMetaDownloadStarted(int numTickets) {
        // The progress views are looked up again first, because the visible page may have changed
        // since the last event. The bar of that page is the one to update.
        findProgressViews();
        updateProgressBar(true, "");
    }

    @Override
    public void onTicketMetaDownloadStopped() {
        findProgressViews();
        updateProgressBar(false, "");
        // Rescheduling here recomputes the refresh time from the pages' current getStableId values
        // after the download batch.
        scheduleMidnightRefresh();
    }

    @Override
    public void onTicketSyncFailed(HttpResponseStatus httpResponse) {
        // A null status is only logged, and the failure handling still runs.
        if (httpResponse == null) {
            LogCat.w("TicketListPagerFragment", "onTicketSyncFailed status is null");
        }
        findProgressViews();
        updateProgressBar(false, "");

        // The error dialog appears only for a sync started after a purchase.
        if (syncAfterBuy) {
            String alertTitle = getActivity().getString(R.string.error_network_unreachable_title);
            String alertMessage = getActivity().getString(R.string.error_network_sync_after_buy_tiemout_failed);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(alertTitle);
            builder.setMessage(alertMessage);
            builder.setPositiveButton(R.string.dialog_set, new DismissDialogClickListener(this));
            // The only way to close the dialog is its button, and that button clears syncAfterBuy.
            builder.setCancelable(false);
            builder.create().show();
            // The error event uses the same message text as the dialog and is tracked once per
            // failed post-purchase sync.
            TrackingManager.getTracker()
                    .trackErrorEvent("global", getString(R.string.error_network_sync_after_buy_tiemout_failed));
        }
    }

    @Override
    public void onTicketSyncFinished(boolean success) {
        // The same steps run whether success is true or false.
        findProgressViews();
        updateProgressBar(false, "");
        if (syncAfterBuy) {
            // A finished sync ends the post-purchase mode, whatever its result.
            syncAfterBuy = false;
        }
        notifyRefreshListeners();
        // Another sync may follow at once if one is due.
        startSyncIfIdle();
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(R.string.headline_purchases);
        Backend backend = BackendRegistry.getActiveBackend();
        // The buy button needs purchase not disabled and either the shop or browser purchase
        // enabled. Browser purchase takes precedence when both are on.
        if (!backend.isPurchaseDisabled() && (backend.isShopEnabled() || backend.isBrowserPurchaseEnabled())) {
            if (backend.isBrowserPurchaseEnabled()) {
                getNavigationController().showButtonBar();
                getNavigationController().setPrimaryButton(getString(R.string.button_buy_start), new PurchaseClickListener(this, backend));
                // getAllTickets is used only to test for at least one ticket. With zero,
                // setPrimaryButtonSubtitle is not called, so the button gets no subtitle from this
                // method.
                if (ticketRepository.getAllTickets().size() > 0) {
                    getNavigationController().setPrimaryButtonSubtitle(getString(R.string.button_buy_start_additional));
                }
                getNavigationController().setPrimaryButtonEnabled(true);
            } else {
                getNavigationController().showButtonBar();
                getNavigationController().setPrimaryButton(getString(R.string.button_buy_start),
                        new BuyTicketClickListener(this)
                );
                if (ticketRepository.getAllTickets().size() > 0) {
                    getNavigationController().setPrimaryButtonSubtitle(getString(R.string.button_buy_start_additional));
                }
                getNavigationController().setPrimaryButtonEnabled(true);
            }
        } else {
            getNavigationController().hideButtonBar();
        }
        // hide / show plannerButton
        Intent plannerIntent = TickeosLibraryInternal.getJourneyPlannerIntent();
        // This runs after the buy section, so it can show the button bar again. Example: purchase
        // is disabled and the planner is enabled with an intent. hideButtonBar runs above, then
        // showButtonBar here, and the bar ends up visible.
        if (BackendRegistry.getActiveBackend().isJourneyPlannerEnabled() && plannerIntent != null) {
            getNavigationController().showButtonBar();
            getNavigationController().setPlannerButtonClickListener(new IntentClickListener(this));
            // With the shop enabled only the planner icon is shown. Without it the full planner
            // button is shown.
            if (BackendRegistry.getActiveBackend().isShopEnabled()) {
                getNavigationController().setPlannerButtonVisibility(View.GONE);
                getNavigationController().setPlannerIconVisibility(View.VISIBLE);
            } else {
                getNavigationController().setPlannerButtonVisibility(View.VISIBLE);
                getNavigationController().setPlannerIconVisibility(View.GONE);
            }
        } else {
            getNavigationController().setPlannerButtonVisibility(View.GONE);
            getNavigationController().setPlannerIconVisibility(View.GONE);
        }
    }

    /**
     * Launch a copy of the intent in a new activity, with the identifier of the current backend added as extra.
     * @param intent the intent to start
     * @return true if the activity was started
     */
    boolean launchIntentWithBackend(final Intent intent) {
        boolean startedSuccessful = false;
        if (intent != null) {
            // The extra is added to a copy, so the caller's intent is left unchanged.
            Intent intentWithBackend = new Intent(intent);
            // The identifier is read from the active backend at launch time, so the extra reflects
            // the backend that is current when the click happens.
            intentWithBackend.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendRegistry.getActiveBackend().getIdentifier());
            // An ActivityNotFoundException, thrown when no app handles the intent, is logged and
            // turns into a false result instead of a crash. Other exceptions are not caught.
            try {
                startActivity(intentWithBackend);
                startedSuccessful = true;
            } catch (ActivityNotFoundException e) {
                LogCat.stackTrace("TicketListPagerFragment", e);
            }
        }
        return startedSuccessful;
    }

    /**
     * Start an immediate ticket sync.
     *
     * @param enableDownload passed to {@link TickeosLibraryInternal#startTicketSync}
     * @param shortTimeout passed to {@link TickeosLibraryInternal#startTicketSync}
     * @return true if the sync was started
     */
    protected boolean syncTickets(boolean enableDownload, boolean shortTimeout) {
        // Returns false when detached, without starting anything.
        if (getContext() == null) {
            return false;
        }
        boolean sync = TickeosLibraryInternal.startTicketSync(getActivity(), enableDownload, false, shortTimeout);
        // The progress bar is shown only if the sync actually started.
        if (sync) {
            findProgressViews();
            updateProgressBar(true, "");
        }
        return sync;
    }

    /**
     * Start a ticket sync if no sync is currently running or its result is ignored.
     */
    protected boolean startSyncIfIdle() {
        if (getActivity() == null) {
            return false;
        }

        // no need to call sync if a sync is running
        if (TicketSyncService.isRunning(getActivity()) && !TicketSyncService.isResultIgnored()) {
            // Example: a running sync whose result is not ignored returns false here. One whose
            // result is ignored falls through, and startTicketSyncIfDue decides whether to start
            // another.
            return false;
        }

        // Unlike syncTickets, this path does not touch the progress bar itself.
        return TickeosLibraryInternal.startTicketSyncIfDue(getActivity());
    }

    public void addRefreshListener(final TicketListBaseFragment ticketListBaseFragment) {
        this.refreshListeners.add(ticketListBaseFragment);
    }

    @Override
    public void onTimeChanged(final long referenceTime) {
        // Time changes while not resumed are dropped, not queued.
        if (isResumed()) {
            notifyRefreshListeners();
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The screen is reachable without login because it shows its own login prompt.
        return false;
    }

    // begin OnPageChangeListener

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    // end OnPageChangeListener

}
