/*
 * Holds the library's process-wide static state and connects host code with the internal services.
 * Host code registers listeners in copy-on-write sets, and the result receivers created by the
 * service start methods turn numeric service result codes into calls on those listeners. init must
 * run before the services are used; the service start methods call it themselves, and it wires
 * login events, the resource broadcast receiver and a logout cleanup listener. Host intents are
 * kept per backend in libraryBundle, and handleLibraryBundle turns a bundle's action into the root
 * fragment of a TickeosActivity. Resource streams are opened from the resource table, or queued as
 * pending callbacks while ResourceService is busy.
 */
package de.rendavia.mticket.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieSyncManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.galtador.ui.R;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.FragmentNavigator;
import de.rendavia.mticket.InvocationTask;
import de.rendavia.mticket.MessageDownloadListener;
import de.rendavia.mticket.ResourceListener;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryProduct;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ExternalProductReceiver;
import de.rendavia.mticket.buyticket.product.ProductClickHandler;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.cache.DrawableCache;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.fragment.login.GuestLoginFragment;
import de.rendavia.mticket.fragment.password.PasswordChangeFragment;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.fragment.web.purchase.BrowserPurchaseFragment;
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketRequestParams;
import de.rendavia.mticket.model.ticket.action.ProductTicketAction;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.model.ticket.action.TickeosTicketAction;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.options.InfoOptionFragment;
import de.rendavia.mticket.peer.invocation.Invocation;
import de.rendavia.mticket.peer.product.FavoriteDao;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.peer.resource.ResourcePeer;
import de.rendavia.mticket.peer.tconnect.TConnectServerPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.customer.CustomerDataRequest;
import de.rendavia.mticket.request.customer.CustomerDataRequestCallback;
import de.rendavia.mticket.request.ticket.TicketRequest;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.services.resources.FileUtils;
import de.rendavia.mticket.services.resources.ResourceService;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.services.widget.BaseAppWidgetProvider;
import de.rendavia.mticket.session.LoginListener;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.ticket.TicketActions;
import de.rendavia.mticket.tracking.TrackingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Internal library functionality.
 */
public class TickeosLibraryInternal
{
    /**
     * Receives the outcome of requestResource: onImageLoaded gets the key and an opened stream, or
     * null when none could be opened, and the receiver owns that stream.
     */
    public interface ResourceStreamCallback {
        void onImageLoaded(String resourceKey, InputStream inputStream);

        void onImageLoadCancelled();
    }

    /**
     * An entry in pendingResourceCallbacks. ResourceBroadcastReceiver calls matchesResource for
     * each loaded resource, calls onResourceLoaded on a match, and drops the entry if isSingleUse
     * is true. removePendingResourceCallbacks compares getKey.
     */
    abstract static class PendingResourceCallback {
        public abstract Object getKey();
        public abstract boolean matchesResource(Resource resource);
        public abstract void onResourceLoaded(Context context, Resource resource, File file);
        public abstract boolean isSingleUse();
    }

    /**
     * The listener sets are CopyOnWriteArraySets, so each notify loop walks a snapshot. A listener
     * may add or remove listeners during a callback without a ConcurrentModificationException, and
     * a listener added twice is kept once. The package-private sets are also read by the helper
     * classes in this package.
     */
    static CopyOnWriteArraySet<TickeosLibraryLoginEventListener> loginListeners = new CopyOnWriteArraySet<>();

    private static CopyOnWriteArraySet<ResourceListener> resourceListeners = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArraySet<TickeosLibraryProductSyncEventListener> productSyncListeners = new CopyOnWriteArraySet<>();
    static CopyOnWriteArraySet<MessageDownloadListener> messageDownloadListeners = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArraySet<TickeosLibraryPurchaseEventListener> purchaseListeners = new CopyOnWriteArraySet<>();
    static CopyOnWriteArraySet<TickeosLibraryTicketSyncEventListener> ticketSyncListeners = new CopyOnWriteArraySet<>();
    static CopyOnWriteArraySet<TickeosLibraryTicketDownloadEventListener> ticketDownloadListeners = new CopyOnWriteArraySet<>();
    /**
     * requestResource fills this list, and ResourceBroadcastReceiver and
     * removePendingResourceCallbacks drain it. Both drains walk it backwards so that removing by
     * index does not skip entries.
     */
    private static ArrayList<PendingResourceCallback> pendingResourceCallbacks = new ArrayList<>();
    public static boolean finishedFlag;
    /**
     * Both flags start false and are only ever set to true in this class, so once a product sync
     * or message download has finished they stay true for the rest of the process.
     */
    private static boolean productSyncFinished = false;
    private static boolean messageDownloadFinished = false;
    /**
     * The field is private and never reassigned, so isCacheReady always reports true.
     */
    private static boolean cacheReady = true;

    private static boolean initialized = false;

    /**
     * Holds host intents under "de.rendavia.mticket.TickeosLibrary.<KIND>." plus a backend id,
     * so each backend keeps its own intents. A second put for the same kind and backend replaces
     * the first.
     */
    private static final Bundle libraryBundle = new Bundle();
    /**
     * This single bridge instance is handed to MobileShopSession in init and forwards each login
     * and logout to every listener in loginListeners.
     */
    private static LoginListener loginEventBridge = new LoginEventBridge();

    public static boolean isProductSyncFinished() {
        return productSyncFinished;
    }

    public static boolean isMessageDownloadFinished() {
        return messageDownloadFinished;
    }

    /**
     * Only checks that the backend id is non-null and that the backend exists. Unlike the product
     * list and location picker setters there is no feature check. The intent is stored under the
     * TICKETLIST kind for that backend.
     */
    public static void setTicketListIntent(Context context, String backendId, Intent ticketListIntent) {
        if (backendId == null) {
            throw new IllegalArgumentException("backendKey == null");
        }
        if (BackendRegistry.getBackend(context, backendId) == null) {
            throw new IllegalArgumentException("Backend " + backendId + " does not exist");
        }
        libraryBundle.putParcelable("de.rendavia.mticket.TickeosLibrary.TICKETLIST." + backendId, ticketListIntent);
    }

    public static boolean isCacheReady() {
        return cacheReady;
    }

    /**
     * Each remove method returns whether the listener was in the set; removing an unknown listener
     * returns false and changes nothing.
     */
    public static boolean removeTicketSyncListener(TickeosLibraryTicketSyncEventListener listener) {
        return ticketSyncListeners.remove(listener);
    }

    /**
     * The dialog appears only when context is an Activity that is not finishing. So a receiver
     * built without a context, or for a closed screen, skips both the dialog and its tracking
     * event. The error message is tracked under the key global.
     */
    static void showErrorDialog(Context context, HttpResponseStatus status) {
        if ((context != null) && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            ErrorDialogs.buildErrorDialog(context, status).show();
            String key = "global";
            TrackingManager.getTracker().trackErrorEvent(key, ErrorDialogs.getErrorMessage(context, status, null).toString());
        }
    }

    public static boolean removeTicketDownloadListener(TickeosLibraryTicketDownloadEventListener listener)
    {
        return ticketDownloadListeners.remove(listener);
    }

    public static boolean removeLoginListener(TickeosLibraryLoginEventListener listener)
    {
        return loginListeners.remove(listener);
    }

    public static boolean removeProductSyncListener(TickeosLibraryProductSyncEventListener listener)
    {
        return productSyncListeners.remove(listener);
    }

    public static boolean removeMessageDownloadListener(MessageDownloadListener listener)
    {
        return messageDownloadListeners.remove(listener);
    }

    /**
     * Initializes the library once.
     */
    public static void init(Context context) {
        if (!initialized) {
            // Only the application context is used from here on, so the logout listener and the
            // registered receiver never hold an Activity.
            context = context.getApplicationContext();

            Clock.init(context);

            // make sure the AsyncTask class is loaded
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
            }

            CookieSyncManager.createInstance(context);
            TrackingManager.init(context);

            // Login and logout events from the session reach loginListeners through the bridge.
            MobileShopSession.setLoginListener(loginEventBridge);

            BackendRegistry.selectActiveBackend(context);

            // init cache
            DrawableCache.init(context);

            // listen for resource service broadcasts
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            // The receiver goes to the app-wide LocalBroadcastManager for both resource actions,
            // and no reference to it is kept, so it stays registered for the rest of the process.
            localBroadcastManager.registerReceiver(new ResourceBroadcastReceiver(), new IntentFilter() {{
                addAction(ResourceService.ACTION_FINISHED);
                addAction(ResourceService.ACTION_FILE_LOADED);
            }});

            // The flag is set before the widget and logout steps, so any init call reached from
            // those steps returns at once instead of repeating the setup.
            initialized = true;
            BaseAppWidgetProvider.init(context);
            // Clears the confirmed-purchase state on each logout; see LoggedOutListener.
            addLoginListener(new LoggedOutListener(context));
        }
    }

    public static boolean removePurchaseListener(TickeosLibraryPurchaseEventListener listener)
    {
        return purchaseListeners.remove(listener);
    }

    public static boolean removeResourceListener(ResourceListener listener)
    {
        return resourceListeners.remove(listener);
    }

    /**
     * Host product list intents are only accepted when the backend's built-in product list feature
     * is disabled; otherwise this throws SecurityException. A null key or an unknown backend
     * throws IllegalArgumentException.
     */
    public static void setProductListIntent(Context context, String backendKey, Intent productListIntent)
    {
        if(backendKey == null)
            throw new IllegalArgumentException("backendKey == null");

        if(BackendRegistry.getBackend(context, backendKey) == null)
            throw new IllegalArgumentException("Backend " +backendKey+ " does not exist");

        if(BackendRegistry.getBackend(context, backendKey).isProductListFeatureEnabled())
            throw new SecurityException("Product List Feature is enabled");

        libraryBundle.putParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCTLIST." + backendKey, productListIntent);
    }

    /**
     * The receiver set is created lazily, so before the first add this returns false.
     */
    public static boolean removeExternalProductReceiver(ExternalProductReceiver receiver)
    {
        return externalProductReceivers != null && externalProductReceivers.remove(receiver);
    }

    /**
     * Writes origin timetable into the caller's bundle. Inside a TickeosActivity the bundle is
     * handled in place and 0 is returned. Otherwise a new TickeosActivity is started for result,
     * with the bundle under the DATA extra, and the request code is returned so the caller can
     * match it in onActivityResult.
     */
    public static int startTickeosActivity(Activity activity, Bundle bundle, boolean isTopLevel) {
        int requestCode = 8425;

        bundle.putString("origin","timetable");
        if(activity instanceof TickeosActivity) {
            handleLibraryBundle((TickeosActivity) activity, bundle, false);
            return 0;
        }

        Intent intent = new Intent(activity, TickeosActivity.class);
        intent.putExtra("de.rendavia.mticket.TickeosLibrary.DATA", bundle);

        if(!isTopLevel)
            intent.putExtra(TickeosActivity.NO_BACK_LISTENER_EXTRA,true);

        activity.startActivityForResult(intent, requestCode);
        return requestCode;
    }

    /**
     * Turns the bundle's ACTION into a root fragment. With forwardToTab, the tab screen is shown
     * first: the dashboard when the backend enables it, otherwise the ticket list. The action is
     * shown next, with its own popToRoot and root fragment. Example: no tab action, dashboard on
     * and ACTION SHOW_LOGIN_SCREEN shows the dashboard, then the login screen. When ACTION is
     * null, only the tab screen is shown, or nothing at all without forwardToTab.
     */
    public static void handleLibraryBundle(TickeosActivity activity, Bundle bundle, boolean forwardToTab) {
        TickeosLibrary.LibraryAction action = (TickeosLibrary.LibraryAction) bundle.getSerializable("de.rendavia.mticket.TickeosLibrary.ACTION");
        Backend backend = BackendRegistry.getActiveBackend();

        if (forwardToTab) {
            final TickeosLibrary.LibraryAction tabAction = (TickeosLibrary.LibraryAction) bundle.getSerializable("de.rendavia.mticket.TickeosLibrary.TAB_ENTER_ACTION");
            TickeosLibrary.LibraryAction currentAction = tabAction;

            // if no tab action specified, default to dashboard or ticket list
            if (currentAction == null || currentAction == TickeosLibrary.LibraryAction.ENTER_TAB) {
                if (backend.isDashboardEnabled())
                    currentAction = TickeosLibrary.LibraryAction.SHOW_DASHBOARD;
                else
                    currentAction = TickeosLibrary.LibraryAction.SHOW_TICKET_LIST_SCREEN;
            }

            // forward to default tab display (dashboard / ticket list), only if action to be executed is not also the tab display
            if (currentAction != action)
                showFragmentForAction(activity, bundle, currentAction);
        }

        if (action != null) {
            showFragmentForAction(activity, bundle, action);
        }
    }

    /**
     * Each action first pops the navigator to its root, then mostly sets a new root fragment with
     * the bundle as arguments. Actions without a case here log an error and fall back to the
     * ticket list.
     */
    private static void showFragmentForAction(TickeosActivity activity, final Bundle bundle, final TickeosLibrary.LibraryAction action) {
        FragmentNavigator fragmentNavigator = activity.getEosFragmentManager();
        fragmentNavigator.popToRoot();
        switch (action) {
            case SHOW_TCONNECTBROWSER_SCREEN:

                // Uses the first stored TConnect server. With none stored, an error dialog is
                // shown and tracked instead, but only while the activity is not finishing.
                TConnectServerPeer tConnectServerPeer = new TConnectServerPeer(activity, DatabaseProvider.getInstance(activity));
                List<TConnectServer> connectServerList = tConnectServerPeer.queryAll(null, true, null);

                if (connectServerList.size() > 0) {

                    String title = activity.getString(R.string.headline_login);
                    TConnectBrowserFragment fragment = new TConnectBrowserFragment(connectServerList.get(0), title);
                    fragmentNavigator.setRootFragment(fragment,bundle, true, "TConnectBrowserFragment");

                }else{
                    String noLoginMethodAvailableError = activity.getString(R.string.error_no_login_method_available);
                    if (!activity.isFinishing()) {
                        ErrorDialogs.createBaseBuilder(activity)
                                .setMessage(noLoginMethodAvailableError)
                                .show();
                        TrackingManager.getTracker().trackErrorEvent("global", noLoginMethodAvailableError.toString());
                    }
                }
                return;
            case SHOW_LOGIN_SCREEN:
                fragmentNavigator.setRootFragment(new GuestLoginFragment(), bundle, true, "LoginFragment");
                return;
            case SHOW_PERSONAL_DATA_SCREEN:
                fragmentNavigator.setRootFragment(new CustomerDataFragment(),bundle, true, "CustomerDataFragment");
                return;
            case SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN:
                fragmentNavigator.setRootFragment(new PasswordChangeFragment(),bundle, true, "CustomerLoginCredentialsFragment");
                return;
            case SHOW_PRODUCT_SCREEN:

                // The branches are tried in order and only the first match runs: browser purchase
                // for the backend, a favourite id, a personal topseller origin, a rebuy ticket
                // action, and otherwise the plain product screen.
                final TickeosLibraryProduct libraryProduct = bundle.getParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCT");
                if (BackendRegistry.getActiveBackend().isBrowserPurchaseEnabled()) {
                    String url = BackendRegistry.getActiveBackend().getPurchaseUrl(activity, libraryProduct);
                    String header = activity.getString(R.string.headline_product);
                    BrowserPurchaseFragment purchaseFragment = new BrowserPurchaseFragment(url, header);
                    fragmentNavigator.setRootFragment(purchaseFragment, bundle, true, "BrowserPurchaseFragment");
                } else if (bundle.containsKey(ProductFragment.FAVOURITE_ID_KEY)) {

                    // The favourite is loaded by its FAVOURITE_ID_KEY. External favourites open
                    // ExternalProductFragment through showFragment instead of replacing the root;
                    // all others go through ProductClickHandler with the loaded product.
                    long productId = bundle.getLong(ProductFragment.FAVOURITE_ID_KEY);
                    DatabaseProvider databaseProvider = DatabaseProvider.getInstance(activity);
                    FavoriteItem favoriteItem = new FavoriteDao(databaseProvider).getById(productId);

                    if ("external".equals(favoriteItem.getProductIdentifier().getType())) {
                        ExternalProductFragment fragment = new ExternalProductFragment();
                        // The ticket action of an external favourite must be a
                        // ProductTicketAction, or the cast throws.
                        fragment.setTicketAction((ProductTicketAction) favoriteItem.getTicketAction());

                        activity.getEosFragmentManager().showFragment(fragment, null, 0, null, true, "ExternalProductFragment", -1);
                        return;
                    } else {
                        ProductClickHandler.handleProductClick(ProductTable.loadProduct(activity, favoriteItem.getProductIdentifier()), favoriteItem, null, activity, "");
                    }
                } else if(bundle.containsKey("origin") && bundle.get("origin").equals("personal_topseller")) {

                        // A bundle sent through startTickeosActivity carries origin timetable, so
                        // it never reaches this branch or the rebuy branch below.
                        CartProduct cartPrice = bundle.getParcelable(ProductFragment.CART_PRODUCT_KEY);

                        ProductClickHandler.handleProductClick(ProductTable.loadProduct(activity, cartPrice.getProductIdentifier()), null, cartPrice, activity, "");

                } else if(bundle.containsKey(ProductFragment.TICKET_ACTION_KEY) && bundle.get("origin").equals("rebuy_ticket")) {

                        // Single tickets need a ProductTicketAction and open
                        // ExternalProductFragment on top. Any other ticket action must be a
                        // TickeosTicketAction and becomes the root ProductFragment.
                        TicketAction action1 = (TicketAction)bundle.getParcelable(ProductFragment.TICKET_ACTION_KEY);
                        if(action1.isSingleTicket()) {
                            ExternalProductFragment fragment = new ExternalProductFragment();
                            fragment.setTicketAction((ProductTicketAction) action1);

                            activity.getEosFragmentManager().showFragment(fragment, null, 0, null, true, "ExternalProductFragment", -1);
                            return;
                        } else {
                            // send product fragment with the particular ticket action
                            ProductFragment productFragment = new ProductFragment();
                            productFragment.setTicketAction((TickeosTicketAction) action1);
                            fragmentNavigator.setRootFragment(productFragment, bundle, true, "ProductFragment");
                        }


                } else{
                    fragmentNavigator.setRootFragment(new ProductFragment(),bundle, true, "ProductFragment");
                }
                return;
            case SHOW_PRODCUT_LIST_SCREEN:
                // The browser product list takes precedence over the pager, and the pager over the
                // plain list.
                if (BackendRegistry.getActiveBackend().isProductListInBrowser()) {
                    String url = BackendRegistry.getActiveBackend().getProductListUrl(activity);
                    String header = activity.getString(R.string.headline_product);
                    BrowserPurchaseFragment purchaseFragment = new BrowserPurchaseFragment(url, header);
                    fragmentNavigator.setRootFragment(purchaseFragment,bundle, true, "BrowserPurchaseFragment");
                }else if (BackendRegistry.getActiveBackend().usesProductListPager()) {
                    fragmentNavigator.setRootFragment(new ProductListPagerFragment(),bundle, true, "ProductListPagerFragment");
                } else{
                    fragmentNavigator.setRootFragment(new ProductListFragment(),bundle, true, "ProductListFragment");
                }
                return;
            case SHOW_TICKET_LIST_SCREEN:
                fragmentNavigator.setRootFragment(new TicketListPagerFragment(), bundle,true, "TicketListPagerFragment");
                return;
            case SHOW_REQUEST_RECEIPT:
                fragmentNavigator.setRootFragment(new ReceiptFragment(),bundle, true, "ReceiptFragment");
                return;
            case SHOW_DASHBOARD:
                fragmentNavigator.setRootFragment(new DashboardFragment(),bundle, true, "DashboardFragment");
                return;
            case SHOW_SEASON_TICKET_MANAGEMENT_SCREEN:
                fragmentNavigator.setRootFragment(new SeasonTicketManagementFragment(), bundle, true, "SeasonTicketManagementFragment");
                return;
            case SHOW_INFO_SCREEN:
                fragmentNavigator.setRootFragment(new InfoOptionFragment(),bundle, true, "InfoOptionFragment");
                return;
            default:
                // Reached for any action without a case above, for example ENTER_TAB passed in
                // directly.
                LogCat.e("TickeosLibraryInternal", "forwardToFragment: unknown action: " + action);
                // fall back to ticket list
                fragmentNavigator.setRootFragment(new TicketListPagerFragment(), bundle, true, "TicketListPagerFragment");
        }
    }

    /**
     * Executes an invocation in the background.
     * @param invocation the invocation to execute
     */
    public static void executeInvocation(Context context, Invocation invocation) {
        // A null context is ignored. The task gets the application context, so it holds no
        // Activity while it runs.
        if(context != null) {
            InvocationTask invocationTask = new InvocationTask(context.getApplicationContext(), invocation);
            invocationTask.execute();
        }
    }

    /**
     * Relays FINISHED to the resource listeners. FILE_LOADED is first passed to matching pending
     * callbacks, then to every resource listener.
     */
    private static final class ResourceBroadcastReceiver extends BroadcastReceiver
    {
        @SuppressWarnings("deprecation")
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (ResourceService.ACTION_FINISHED.equals(intent.getAction())) {
                // service finished
                boolean success = intent.getBooleanExtra(ResourceService.RESULT_SUCCESS, false);
                intent.getSerializableExtra("exception");
                for (ResourceListener listener : resourceListeners)
                    listener.onResourceDownloadFinished(success);
            } else if (ResourceService.ACTION_FILE_LOADED.equals(intent.getAction())) {
                // resource loaded
                String filePath = intent.getStringExtra(ResourceService.RESULT_PATH);
                // Without a path the file is null, and pending callbacks and listeners still
                // receive the resource.
                File file = filePath == null ? null : new File(filePath);
                Resource resource = intent.getParcelableExtra(ResourceService.RESULT_RESOURCE);
                // Walks backwards so that removing index i leaves the unvisited entries in place.
                // Example: with [A, B, C] and a single-use B matching, i=2 visits C, i=1 removes B
                // to give [A, C], and i=0 visits A. A forward walk would skip C.
                for (int i = pendingResourceCallbacks.size() - 1; i >= 0; i--) {
                    PendingResourceCallback c = pendingResourceCallbacks.get(i);
                    if (c.matchesResource(resource)) {
                        c.onResourceLoaded(context, resource, file);
                        if (c.isSingleUse()) {
                            pendingResourceCallbacks.remove(i);
                        }
                    }
                }
                for (ResourceListener listener: resourceListeners) {
                    listener.onResourceDownloaded(resource, file);
                }
            }
        }
    }

    /**
     * Receives ManifestSyncService results. Code 1 finishes the product sync, and 22 and 21 report
     * message download success or failure at once. Code 20 marks messages done and notifies after
     * 100 ms. Any other code is treated as a product sync failure.
     */
    static final class ProductSyncResultReceiver extends BaseResultReceiver
    {
        private boolean suppressError;
        private Context context;

        /**
         * When this constructor is used alone, context stays null and suppressError stays false,
         * so showErrorDialog does nothing.
         */
        private ProductSyncResultReceiver(Handler handler)
        {
            super(handler);
        }

        private ProductSyncResultReceiver(Handler handler, Context context, boolean suppressError) {
            this(handler);
            this.context = context;
            this.suppressError = suppressError;
        }

        @Override
        @SuppressWarnings("deprecation")
        protected final void onReceiveResult(int resultCode, Bundle data)
        {
            switch (resultCode)
            {
                // default is written first, but Java still picks a matching case; only codes that
                // match no case land here.
                default:
                    HttpResponseStatus status = convertResultDataToHttpResponseStatus(data);

                    if (!suppressError) {
                        showErrorDialog(context, status);
                    }

                    for (TickeosLibraryProductSyncEventListener listener : productSyncListeners)
                        listener.onProductSyncFailed(status.getStatusCode());
                    break;
                case 1:
                    for (TickeosLibraryProductSyncEventListener listener : productSyncListeners)
                        listener.onProductSyncFinished();
                    // The flag is set after the listeners run, so a listener calling
                    // isProductSyncFinished inside onProductSyncFinished still sees false.
                    productSyncFinished = true;
                    break;
                case 22:
                    messageDownloadFinished = true;
                    for(MessageDownloadListener listener : messageDownloadListeners)
                        listener.onMessageDownloadSuccessful();
                    break;
                case 21:
                    for(MessageDownloadListener listener : messageDownloadListeners)
                        listener.onMessageDownloadFailed();
                    break;
                case 20:
                    // The flag is set before the delayed notice, so code polling
                    // isMessageDownloadFinished sees true about 100 ms before the callbacks. The
                    // new Handler binds to the Looper of the thread running onReceiveResult.
                    messageDownloadFinished = true;
                    // notify listeners after a delay of 100 ms
                    new Handler().postDelayed(new DownloadSuccessNotifier(), 100);
                    break;
            }
        }

    }

    /**
     * Runs init, then starts the manifest sync with a receiver bound to the calling thread and the
     * locale from LocaleHelper. If the service does not start, the message download is marked
     * finished and listeners get onMessageDownloadNoChanges. The return value tells whether the
     * sync started.
     */
    public static boolean startManifestSync(Context context, boolean suppressError, boolean isVisible)
    {
        init(context);

        boolean started = ManifestSyncService.start(context, new ProductSyncResultReceiver(new Handler(), context, suppressError), isVisible, LocaleHelper.getLocale(context.getResources(), "tickeos_locale").toString());
        if (!started) {
            messageDownloadFinished = true;
            for (MessageDownloadListener listener : messageDownloadListeners)
                listener.onMessageDownloadNoChanges();
        }
        return started;
    }

    /**
     * This add method, like the other add methods with a null check, returns false for null or for
     * a listener already in the set.
     */
    public static boolean addTicketSyncListener(TickeosLibraryTicketSyncEventListener listener)
    {
       return listener != null && ticketSyncListeners.add(listener);
    }

    public static boolean addTicketDownloadListener(TickeosLibraryTicketDownloadEventListener listener)
    {
        return listener != null && ticketDownloadListeners.add(listener);
    }

    public static boolean addLoginListener(TickeosLibraryLoginEventListener listener)
    {
        return listener != null && loginListeners.add(listener);
    }

    public static boolean addProductSyncListener(TickeosLibraryProductSyncEventListener listener)
    {
        return listener != null && productSyncListeners.add(listener);
    }

    public static boolean addMessageDownloadListener(MessageDownloadListener listener)
    {
        return messageDownloadListeners.add(listener);
    }

    public static boolean addPurchaseListener(TickeosLibraryPurchaseEventListener listener)
    {
        return listener != null && purchaseListeners.add(listener);
    }

    public static boolean addResourceListener(ResourceListener listener)
    {
        return resourceListeners.add(listener);
    }

    /**
     * Calls each purchase listener on the caller's thread, passing success and hasOrder through
     * unchanged.
     */
    public static void notifyPurchaseFinished(boolean success, boolean hasOrder)
    {
        for (TickeosLibraryPurchaseEventListener listener : purchaseListeners)
            listener.onPurchaseFinished(success, hasOrder);
    }

    public static void notifyPurchaseInterrupted()
    {
        for (TickeosLibraryPurchaseEventListener listener : purchaseListeners)
            listener.onPurchaseInterrupted();
    }


    /**
     * Receives TicketSyncService results and relays them to ticketSyncListeners. Codes 1 to 5 map
     * to progress and result callbacks, -1 is an error, and any other code is ignored.
     */
    private static final class TicketSyncResultReceiver extends BaseResultReceiver
    {
        private boolean suppressError;
        private Context context;
        private boolean clearOnStop;

        private TicketSyncResultReceiver(Handler handler, Context context, boolean suppressError, boolean clearOnStop)
        {
            super(handler);
            this.context = context;
            this.suppressError = suppressError;
            this.clearOnStop = clearOnStop;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected final void onReceiveResult(int resultCode, Bundle data)
        {
            switch (resultCode)
            {
                case 1:
                    // A missing changed flag reads as false.
                    boolean added = data.getBoolean("changed");
                    for (TickeosLibraryTicketSyncEventListener listener : ticketSyncListeners)
                        listener.onTicketSyncFinished(added);
                    break;
                case 2:
                    // A missing count arrives as -1.
                    int count = data.getInt("TicketSyncServicemeta_count", -1);
                    for (TickeosLibraryTicketSyncEventListener listener : ticketSyncListeners)
                        listener.onTicketMetaDownloadStarted(count);
                    break;
                case 3:
                    ArrayList<String> ids = data.getStringArrayList("TicketSyncServicemeta_ticket_list");
                    for (TickeosLibraryTicketSyncEventListener listener : ticketSyncListeners)
                        listener.onTicketMetaDownloadFinished(ids);
                    break;
                case 5:
                    LogCat.w("TickeosLibraryInternal", "onReceiveResult RESULT_META_STOPPED("+resultCode+")");
                    // With clearOnStop, a full ticket download starts with the stored context
                    // before the listeners hear of the stop.
                    if (clearOnStop)
                        startTicketDownload(context);
                    for (TickeosLibraryTicketSyncEventListener listener : ticketSyncListeners)
                        listener.onTicketMetaDownloadStopped();
                    break;
                case 4:
                    ArrayList<String> failedIds = data.getStringArrayList("TicketSyncServicemeta_ticket_list");
                    LogCat.w("TickeosLibraryInternal", "onReceiveResult RESULT_META_DOWNLOAD_FAILED("+resultCode+") ids="+failedIds);
                    for (TickeosLibraryTicketSyncEventListener listener : ticketSyncListeners)
                        listener.onTicketMetaDownloadFailed(convertResultDataToHttpResponseStatus(data), failedIds);
                    break;
                case -1:
                    // The error dialog appears only when not suppressed and when the stored
                    // context is a live Activity; listeners always get the full status.
                    HttpResponseStatus status = convertResultDataToHttpResponseStatus(data);

                    LogCat.w("TicketSyncResultReceiver", "onReceiveResult RESULT_ERROR("+resultCode+") status="+status);
                    if (!suppressError) {
                        showErrorDialog(context, status);
                    }

                    for (TickeosLibraryTicketSyncEventListener listener : ticketSyncListeners)
                        listener.onTicketSyncFailed(status);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs init and starts TicketSyncService with a receiver bound to the calling thread's
     * Handler. Returns whatever the service start reports.
     */
    public static boolean startTicketSync(Context context, boolean suppressError, boolean isVisible, boolean clearOnStop)
    {
        init(context);

        return TicketSyncService.start(context, new TicketSyncResultReceiver(new Handler(), context, suppressError, clearOnStop), isVisible);
    }

    /**
     * Starts a ticket sync without error dialogs if one is due (see {@link Clock#isSyncDue}).
     */
    public static boolean startTicketSyncIfDue(Context context)
    {
        // The due check runs first, so when no sync is due neither init nor the service is
        // touched. A due sync runs with errors suppressed, isVisible false and clearOnStop off.
        return Clock.isSyncDue(context) && startTicketSync(context, true, false, false);
    }


    /**
     * Relays TicketDownloadService results to ticketDownloadListeners. Codes other than 0, 1, 2
     * and -1 are ignored.
     */
    private static final class TicketDownloadResultReceiver extends BaseResultReceiver
    {
        private TicketDownloadResultReceiver(Handler handler)
        {
            super(handler);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected final void onReceiveResult(int resultCode, Bundle data)
        {
            // ticket_id is read before the switch for every code, and is null whenever the data
            // lacks it.
            String ticketId = data.getString("ticket_id");
            switch (resultCode)
            {
                case 0:
                    for (TickeosLibraryTicketDownloadEventListener listener : ticketDownloadListeners)
                        listener.onTicketDownloadStarted(ticketId);
                    break;
                case 1:
                    for (TickeosLibraryTicketDownloadEventListener listener : ticketDownloadListeners)
                        listener.onTicketDownloadFinished(ticketId);
                    break;
                case 2:
                    for (TickeosLibraryTicketDownloadEventListener listener : ticketDownloadListeners)
                        listener.onAllTicketDownloadsFinished();
                    break;
                case -1:
                    // Listeners get only the numeric status code, not the full status object.
                    HttpResponseStatus status = super.convertResultDataToHttpResponseStatus(data);
                    for (TickeosLibraryTicketDownloadEventListener listener : ticketDownloadListeners)
                        listener.onTicketDownloadFailed(ticketId, status.getStatusCode());
                    break;
            }
        }
    }

    /**
     * Both overloads run init and use a new receiver bound to the calling thread; the second one
     * also passes the given ticket list to the service.
     */
    public static boolean startTicketDownload(Context context)
    {
        init(context);

        return TicketDownloadService.start(context, new TicketDownloadResultReceiver(new Handler()));
    }

    public static boolean startTicketDownload(Context context, ArrayList<String> serverlistTickets)
    {
        init(context);

        return TicketDownloadService.start(context, new TicketDownloadResultReceiver(new Handler()), serverlistTickets);
    }

    /**
     * ticketCallback.showTransferInProgress() runs before the request is sent. The request carries only the meta's
     * purchase id. Success is handled by TicketMetaDownloadRequest and errors by
     * TicketErrorCallback.
     */
    public static void downloadTicketMeta(Context context, BaseTicketMeta meta, final TicketActions ticketCallback)
    {
        ticketCallback.showTransferInProgress();
        Backend backend = BackendRegistry.getActiveBackend();
        // The ticket URL comes from the backend that is active at call time.
        URL ticketUrl = backend.getTicketUrl();
        TicketRequestParams parameters = new TicketRequestParams();
        parameters.setPurchaseId(meta.getPurchaseId());

        // Success and error both report back through the same ticketCallback.
        RequestTask ticketRequestTask = new TicketMetaDownloadRequest(new TicketErrorCallback(ticketCallback), context, meta, ticketCallback);

        int requestCode = TicketRequest.DEFAULT_VALUE;

        TicketRequest request = new TicketRequest(context, ticketUrl, parameters);
        ticketRequestTask.execute(request);
    }

    /**
     * A null resourceKey throws. While the service is busy, a single-use entry is queued that can
     * be cancelled later through key. Otherwise the callback runs at once, possibly with a null
     * stream. callback receives ownership of any stream.
     */
    public static void requestResource(Context context, Object key, String resourceKey, ResourceStreamCallback callback) {
        if (resourceKey == null) {
            throw new NullPointerException("key == null");
        }

        // While the service is busy, the entry waits for a FILE_LOADED broadcast with the same
        // identifier and is removed after that one delivery. While the service is idle, the stream
        // is opened from the stored file right away.
        if (ResourceService.isWorking()) {
            // wait for loader
            pendingResourceCallbacks.add(new ResourceStreamEntry(resourceKey, key, callback));
        } else {
            // try without waiting
            InputStream is = openResourceStream(context, resourceKey);
            // Called even when is is null, so callers must handle a missing resource here.
            callback.onImageLoaded(resourceKey, is);
        }
    }

    /**
     * Unlike openResourceStream, a null key returns null instead of throwing. The stream is closed
     * after decoding; a failed close is logged and the drawable is still returned.
     */
    public static Drawable loadResourceDrawable(Context context, String resourceKey) {
        if (resourceKey == null) {
            return null;
        }

        Drawable drawable = null;

        InputStream is = openResourceStream(context, resourceKey);
        if (is != null) {
            drawable = Drawable.createFromStream(is, null);
            try {
                is.close();
            } catch (IOException e) {
                LogCat.e("TickeosLibraryInternal", "IOException: " + e.getMessage());
            }
        }
        return drawable;
    }

    /**
     * Returns a stream to load a resource by key.
     * @param key    {@link Resource#getIdentifier()}
     * @return     the opened stream, or <code>null</code> if failed.
     */
    public static InputStream openResourceStream(Context context, String key) {
        if (key == null)
            throw new NullPointerException("key == null");

        // The peer supplies the database and the context used to find the tick directory.
        ResourcePeer peer = new ResourcePeer(context, DatabaseProvider.getInstance(context), BackendRegistry.getActiveBackend().getId());

        SQLiteDatabase writableDatabase = peer.getDatabaseProvider().getWritableDatabase();
        Cursor query = null;
        String hash;
        String resourcePath = null;
        try {
            // The row must match both the identifier and the active backend's id, so each backend
            // keeps its own resources.
            query = writableDatabase.query("resource", new String[]{"hash"},
                    "identifier = ? AND backend = ?", new String[]{key, BackendRegistry.getActiveBackend().getId()}, null, null, null, null);
            // Only the first row's hash is used; the file path is built from that SHA-1 hash
            // inside the tick directory.
            if (query.moveToFirst()) {
                hash = query.getString(0);
                resourcePath = FileUtils.getPathForSha1(ResourcePeer.getTickDirectory(peer.getContext()), hash);
            }
        } finally {
            // The cursor is closed even when the query or the path lookup throws.
            if (query != null) {
                query.close();
            }
        }

        InputStream is = null;
        // With no row, resourcePath stays null and the method returns null. A row whose file is
        // missing is logged and also returns null. The caller owns any returned stream and must
        // close it.
        if (resourcePath != null) {
            try {
                is = new FileInputStream(new File(resourcePath));
            } catch (FileNotFoundException e) {
                LogCat.stackTrace("ResourcePeer", "openResourceByKey", e);
            }
        }
        return is;
    }
    /**
     * removes the pending resource callbacks registered with the given key
     *
     * @param key
     */
    public static void removePendingResourceCallbacks(Object key) {
        // Removes every entry whose key equals the given one, walking backwards like the broadcast
        // receiver does. key must not be null, since key.equals is called on it.
        for (int i = pendingResourceCallbacks.size() - 1; i >= 0; i--) {
            PendingResourceCallback c = pendingResourceCallbacks.get(i);
            if (key.equals(c.getKey())) {
                pendingResourceCallbacks.remove(i);
            }
        }
    }

    /**
     * Throws SecurityException when the backend's location picker is disabled. Otherwise stores
     * the intent under the LOCATIONPICKER kind, replacing any earlier one.
     */
    public static void setLocationPickerIntent(Context context, String backendId, Intent intent) {
        if (backendId == null)
            throw new IllegalArgumentException("backendKey == null");
        if (BackendRegistry.getBackend(context, backendId) == null)
            throw new IllegalArgumentException("Backend " + backendId + " does not exist");
        if (!BackendRegistry.getBackend(context, backendId).isLocationPickerEnabled())
            throw new SecurityException("Feature is disabled");

        libraryBundle.putParcelable("de.rendavia.mticket.TickeosLibrary.LOCATIONPICKER." + backendId, intent);
    }

    /**
     * Unlike the other setters, a backend with neither a journey planner nor a journey planner
     * link returns false instead of throwing, and the intent is not stored.
     */
    public static boolean setJourneyPlannerIntent(Context context, String backendId, Intent intent) {
        if (backendId == null) {
            throw new IllegalArgumentException("backendKey == null");
        }
        if (BackendRegistry.getBackend(context, backendId) == null) {
            throw new IllegalArgumentException("Backend " + backendId + " does not exist");
        }
        if (!BackendRegistry.getBackend(context, backendId).hasJourneyPlanner() && !BackendRegistry.getBackend(context, backendId).hasJourneyPlannerLink()) {
            return false;
        }
        libraryBundle.putParcelable("de.rendavia.mticket.TickeosLibrary.JOURNEYPLANNER." + backendId, intent);
        return true;
    }

    /**
     * Looks up the journey planner intent of the active backend; returns null when none was stored
     * for it.
     */
    public static Intent getJourneyPlannerIntent() {
        return getBundleIntent("de.rendavia.mticket.TickeosLibrary.JOURNEYPLANNER." + BackendRegistry.getActiveBackend().getId());
    }

    public static Intent getBundleIntent(String actionId) {
        return (Intent) libraryBundle.getParcelable(actionId);
    }

    /**
     * Returns the shared bundle itself, so any change the caller makes affects every later lookup.
     */
    public static Bundle getLibraryBundle() {
        return libraryBundle;
    }

    /**
     * Keys already present win, so a merge never replaces intents set through the setters; new
     * values are read with getParcelable.
     */
    public static void mergeIntoLibraryBundle(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (!libraryBundle.containsKey(key))
                libraryBundle.putParcelable(key, bundle.getParcelable(key));
        }
    }

    /**
     * Created on the first add and null until then.
     */
    private static CopyOnWriteArraySet<ExternalProductReceiver> externalProductReceivers;

    public static boolean addExternalProductReceiver(ExternalProductReceiver receiver)
    {
        if(externalProductReceivers == null)
            externalProductReceivers = new CopyOnWriteArraySet<>();

        return externalProductReceivers.add(receiver);
    }

    /**
     * Before any add, a new empty set is returned and not stored, so adding to it registers
     * nothing.
     */
    public static Set<ExternalProductReceiver> getExternalProductReceivers()
    {
        return externalProductReceivers == null ? new CopyOnWriteArraySet<ExternalProductReceiver>() : externalProductReceivers;
    }

    /**
     * Without a session, callback gets a 401 status at once and no request is sent. Otherwise the
     * logged-out action also reports 401, other errors go straight to callback.onError, and a
     * success delivers CustomerData through CustomerDataRequestTask.
     */
    public static void requestCustomerData(final Context context, final CustomerDataRequestCallback callback)
    {
        if(!MobileShopSession.isLoggedIn(context))
        {
            callback.onError(new HttpResponseStatus(HttpURLConnection.HTTP_UNAUTHORIZED));
            return;
        }

        CustomerDataRequest request = new CustomerDataRequest(context);
        new CustomerDataRequestTask(
                () -> callback.onError(new HttpResponseStatus(HttpURLConnection.HTTP_UNAUTHORIZED)),
                callback::onError,
                callback).execute(request);
    }

    /**
     * Starts an activity from a copy of the given intent, with the currently active backend set as extra.
     * @param activity  The calling activity
     * @param intent    The (encapsulated) intent
     */
    public static boolean startActivityWithBackend(TickeosActivity activity, Intent intent) {
        if (intent == null)
            return false;

        // Works on a copy, so the caller's intent does not get the BACKEND extra.
        Intent backendIntent = new Intent(intent);
        backendIntent.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendRegistry.getActiveBackend().getId());
        try {
            activity.startActivity(backendIntent);
            return true;
        } catch (ActivityNotFoundException | NullPointerException e) {
            LogCat.stackTrace("TickeosLibraryInternal", e);
            return false;
        }
    }

    /**
     * init registers this listener once, with the application context. On logout it resets the
     * confirmed purchase and stores false as text for the confirm-purchase checkbox preference.
     */
    private static class LoggedOutListener implements TickeosLibraryLoginEventListener {
        private final Context context;

        private LoggedOutListener(Context context) {
            this.context = context;
        }

        @Override
        public void onUserLoggedIn() {
            /* no-op */
        }

        @Override
        public void onUserLoggedOut() {
            MobileShopSession.resetConfirmedPurchase(context, true);
            SharedPrefs.saveString(context, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, String.valueOf(false));
        }
    }
}
