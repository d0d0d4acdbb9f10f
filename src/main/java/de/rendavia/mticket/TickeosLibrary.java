package de.rendavia.mticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.galtador.ui.R;
import app.galtador.ui.AuthenticationHandler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.product.ExternalProductReceiver;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.exception.TicketNotFoundException;
import de.rendavia.mticket.fragment.debug.invocation.DebugInvocation;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.ProductParams;
import de.rendavia.mticket.model.product.category_tree.CategoryGroup;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.product.category_tree.app_models.CategoryIdentifier;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.model.storage.StorageValidator;
import de.rendavia.mticket.model.storage.StorageValidatorException;
import de.rendavia.mticket.model.tconnect.TConnectSubmitParams;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.invocation.InvocationRecord;
import de.rendavia.mticket.peer.storage.DeleteStorageCallback;
import de.rendavia.mticket.peer.storage.GetStorageCallback;
import de.rendavia.mticket.peer.storage.SaveStorageCallback;
import de.rendavia.mticket.peer.storage.StorageRepository;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.productdata.ProductDataRepository;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.customer.CustomerDataRequestCallback;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.request.tconnect.TConnectSubmitRequest;
import de.rendavia.mticket.services.widget.ProductsWidgetUpdateService;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.shortcut.ShortcutHelper;
import de.rendavia.mticket.ticket.TickeosTicketActivity;
import de.rendavia.mticket.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

/**
 * The main entry point for the Tickeos Library, e.g.
 *
 * <pre>
 * TickeosLibrary.showDefaultRootScreen(this);
 * </pre>
 *
 * The screens are started with the request code {@link #LIBRARY_REQUEST_CODE}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class TickeosLibrary {

    /**
     * constants
     */
    private static final String EXTRA_BASE = "de.rendavia.mticket.TickeosLibrary";
    // Prefixes for per-backend setting keys. Each one shares EXTRA_BASE and ends with a dot, so a
    // backend identifier can be appended directly.
    public static final String SETTING_BASE_TICKETLIST = "de.rendavia.mticket.TickeosLibrary.TICKETLIST.";
    public static final String SETTING_BASE_PRODUCTLIST = "de.rendavia.mticket.TickeosLibrary.PRODUCTLIST.";
    public static final String SETTING_BASE_JOURNEYPLANNER = "de.rendavia.mticket.TickeosLibrary.JOURNEYPLANNER.";
    public static final String SETTING_BASE_LOCATIONPICKER = "de.rendavia.mticket.TickeosLibrary.LOCATIONPICKER.";
    // Keys for intent extras and bundle entries. They share EXTRA_BASE so they cannot collide with
    // keys from other components.
    public static final String EXTRA_DATA = "de.rendavia.mticket.TickeosLibrary.DATA";
    public static final String EXTRA_BACKEND = "de.rendavia.mticket.TickeosLibrary.BACKEND";
    public static final String EXTRA_LOCATION = "de.rendavia.mticket.TickeosLibrary.LOCATION";
    public static final String DATA_ACTION = "de.rendavia.mticket.TickeosLibrary.ACTION";
    public static final String DATA_TICKETLIST_TAB = "de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB";
    public static final String DATA_PRODUCT = "de.rendavia.mticket.TickeosLibrary.PRODUCT";
    public static final String DATA_PRODUCT_CATEGORY = "de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY";
    public static final String DATA_RELATION_PRODUCT = "de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT";
    // The constant name is kept as it stands. Callers refer to it by this name, while the key
    // string itself reads SIMPLE_PRODUCT.
    public static final String DATA_SIMLPE_PRODUCT = "de.rendavia.mticket.TickeosLibrary.SIMPLE_PRODUCT";
    public static final String DATA_TAB_INIT_ACTION = "de.rendavia.mticket.TickeosLibrary.TAB_ENTER_ACTION";

    private static final String TAG = "TickeosLibrary";

    // Process-wide handler that stays null until setTabBarHandler is called. It is held until it
    // is replaced.
    private static TickeosLibraryTabBarHandler sTabBarHandler;

    // Process-wide handler that stays null until setNavigationDrawerHandler is called. It is held
    // until it is replaced.
    private static TickeosLibraryNavigationDrawerHandler sNavigationDrawerHandler;


    // A private constructor on an abstract class prevents instantiation and blocks subclassing
    // from outside this file. All API access goes through the static methods.
    private TickeosLibrary() {
        //this class is not instantiable
    }

    // --------------------------------------------------------------------------------------------
    // LISTENERS
    // --------------------------------------------------------------------------------------------

    /**
     * Adds a listener to report login events
     *
     * @param listener the listener to get notified about login events
     */
    public static boolean addLoginEventListener(@NonNull final TickeosLibraryLoginEventListener listener) {
        // Every add/remove method here returns the boolean from TickeosLibraryInternal unchanged.
        return TickeosLibraryInternal.addLoginListener(listener);
    }

    /**
     * Removes a listener for login events
     *
     * @param listener the listener to remove
     */
    public static boolean removeLoginEventListener(@NonNull final TickeosLibraryLoginEventListener listener) {
        return TickeosLibraryInternal.removeLoginListener(listener);
    }

    /**
     * Adds a listener to report purchase events
     *
     * @param listener the listener to get notified about purchase events
     */
    public static boolean addPurchaseEventListener(@NonNull final TickeosLibraryPurchaseEventListener listener) {
        return TickeosLibraryInternal.addPurchaseListener(listener);
    }

    /**
     * Removes a listener for purchase events
     *
     * @param listener the listener to remove
     */
    public static boolean removePurchaseEventListener(@NonNull final TickeosLibraryPurchaseEventListener listener) {
        return TickeosLibraryInternal.removePurchaseListener(listener);
    }

    /**
     * Adds a listener to report download events
     *
     * @param listener the listener to get notified about download events
     */
    public static boolean addTicketDownloadEventListener(@NonNull final TickeosLibraryTicketDownloadEventListener listener) {
        return TickeosLibraryInternal.addTicketDownloadListener(listener);
    }

    /**
     * Removes a listener for ticket download events
     *
     * @param listener the listener to remove
     */
    public static boolean removeTicketDownloadEventListener(@NonNull final TickeosLibraryTicketDownloadEventListener listener) {
        return TickeosLibraryInternal.removeTicketDownloadListener(listener);
    }

    /**
     * Adds a listener to report product sync events
     *
     * @param listener the listener to get notified about product sync events
     */
    public static boolean addProductSyncEventListener(@NonNull final TickeosLibraryProductSyncEventListener listener) {
        return TickeosLibraryInternal.addProductSyncListener(listener);
    }

    /**
     * Removes a listener for product sync events
     *
     * @param listener the listener to remove
     */
    public static boolean removeProductSyncEventListener(@NonNull final TickeosLibraryProductSyncEventListener listener) {
        return TickeosLibraryInternal.removeProductSyncListener(listener);
    }

    /**
     * Adds a listener to report ticket sync events
     *
     * @param listener the listener to get notified about ticket sync events
     */
    public static boolean addTicketSyncEventListener(@NonNull final TickeosLibraryTicketSyncEventListener listener) {
        return TickeosLibraryInternal.addTicketSyncListener(listener);
    }

    /**
     * Removes a listener for ticket sync events
     *
     * @param listener the listener to remove
     */
    public static boolean removeTicketSyncEventListener(@NonNull final TickeosLibraryTicketSyncEventListener listener) {
        return TickeosLibraryInternal.removeTicketSyncListener(listener);
    }

    /**
     * Adds an external product receiver for third-party services.
     *
     * @param receiver the external product receiver
     * @see ExternalProductReceiver
     * @see #removeExternalProductReceiver(ExternalProductReceiver)
     */
    public static boolean addExternalProductReceiver(@NonNull ExternalProductReceiver receiver) {
        return TickeosLibraryInternal.addExternalProductReceiver(receiver);
    }

    /**
     * Removes an added external product receiver from the list of receivers.
     *
     * @param receiver the external product receiver
     * @see ExternalProductReceiver
     * @see #addExternalProductReceiver(ExternalProductReceiver)
     */
    public static boolean removeExternalProductReceiver(ExternalProductReceiver receiver) {
        // Unlike the add method, the parameter is not annotated @NonNull. Whatever is passed goes
        // straight to the internal registry.
        return TickeosLibraryInternal.removeExternalProductReceiver(receiver);
    }

    // --------------------------------------------------------------------------------------------
    // GLOBAL
    // --------------------------------------------------------------------------------------------

    /**
     * Builds a dialog that offers to download the ticket again after its download failed.
     *
     * @param context The context from which to retrieve strings.
     * @param ticket  the ticket whose download failed
     * @return an alert dialog builder.
     */
    public static AlertDialog.Builder buildDownloadFailedTicketDialog(Context context, BaseTicketMeta ticket) {
        // Only the purchase id is captured, so the click listener does not keep the ticket object
        // alive. The ticket must not be null.
        final String purchaseId = ticket.getPurchaseId();
        // The builder is returned without being shown, and the caller decides when to call show().
        // A null listener on the negative button means it only dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.error_ticket_downlaod_failed_title)
                .setMessage(R.string.error_ticket_downlaod_failed)
                .setPositiveButton(R.string.error_ticket_downlaod_failed_button_download,
                        new DownloadFailedClickListener(context, purchaseId))
                .setNegativeButton(R.string.error_ticket_downlaod_failed_button_cancel,
                        null);
    }

    /**
     * Always throws a {@link MissingLicenseException}, the backend is not selectable by the user.
     */
    public static androidx.appcompat.app.AlertDialog getBackendSelectionDialog(Context context, boolean optional) {
        // Backends are never user-selectable here, so no dialog is ever built. Both parameters are
        // ignored, matching hasFeatureBackendSelectableByUser() returning false.
        throw new MissingLicenseException("Backend Selectable By User");
    }

    /**
     * Disables all Tickeos app shortcuts
     */
    public static void disableAllAppShortcuts() {
        // Disables the same two shortcuts that setProductListAppShortcutActive and
        // setMyTicketAppShortcutActive toggle individually.
        ShortcutHelper.setProductShortcutEnabled(false);
        ShortcutHelper.setUpdateEnabled(false);
    }

    /**
     * Downloads the Ticket Templates for all current tickets
     *
     * @param context the applications context
     */
    public static boolean downloadTicketTemplates(Context context) {
        // Downloads templates for all current tickets. The overload below restricts the download
        // to the given ids.
        return TickeosLibraryInternal.startTicketDownload(context);
    }

    /**
     * Requests Ticket Templates for the given <param>transIDs</param>
     *
     * @param context the applications context
     */
    public static boolean downloadTicketTemplates(Context context, @NonNull ArrayList<String> transIDs) {
        // The list of ids is handed on as given. An empty list is passed through without any check
        // here.
        return TickeosLibraryInternal.startTicketDownload(context, transIDs);
    }

    /**
     * Gets the keys of all available backends
     *
     * @param context the applications context
     */
    public static Set<String> getBackendKeys(@NonNull Context context) {
        return BackendRegistry.getBackendIds(context);
    }

    /**
     * Reads the storage item with the given key from a key/value storage on the backend.
     *
     * @param context     the applications context
     * @param storageName The name of the storage which contains the storage items.
     * @param key         The key of the storage item.
     * @param callback    callback with the result as {@link StorageItem}
     */
    public static void getFromCustomerStorage(@NonNull Context context, @NonNull String storageName, @NonNull String key, @NonNull GetStorageCallback<StorageItem> callback) {
        boolean finished = TickeosLibraryInternal.finishedFlag;
        // A new repository is created for every call. The result arrives only through the
        // callback, not as a return value.
        final StorageRepository control = new StorageRepository();
        control.getStorageItem(storageName, key, callback, context);
    }

    /**
     * Reads a key/value storage with the given name from the backend.
     *
     * @param context     the applications context
     * @param storageName The name of the storage.
     * @param callback    callback with the result as {@link Storage}
     */
    public static void getFromCustomerStorage(@NonNull Context context, @NonNull String storageName, @NonNull GetStorageCallback<Storage> callback) {
        boolean finished = TickeosLibraryInternal.finishedFlag;
        final StorageRepository control = new StorageRepository();
        // Reads the whole named storage in one request. The result is delivered as a Storage
        // through the callback.
        control.getStorage(storageName, callback, context);
    }

    /**
     * Deletes a key value pair from a key/value storage on a backend.
     *
     * @param context     the applications context
     * @param storageName The name of the storage which contains the key to delete.
     * @param key         The key to delete from the storage.
     */
    public static void deleteFromCustomerStorage(@NonNull Context context, @NonNull String storageName, @NonNull String key, @NonNull DeleteStorageCallback callback) {
        boolean finished = TickeosLibraryInternal.finishedFlag;
        final StorageRepository control = new StorageRepository();
        // The delete call takes a whole StorageItem, but only the key comes from the caller.
        control.deleteStorageItem(storageName, new StorageItem(key, ""), callback, context);
    }

    /**
     * Gets all Product Categories in an Map
     *
     * @param context current Context
     * @return Map with all Categories and their name
     */
    public static Map<TICKeosCategoryIdentifier, String> getProductCategories(Context context) {
        // init must run before SharedPrefs and the category tree are read.
        TickeosLibraryInternal.init(context);
        // The category tree is stored as a single JSON string. If the pref is missing, null
        // reaches Gson, which returns null for null input.
        final String categoriesJson = SharedPrefs.getString(context, MobileShopPrefKey.CATEGORIES_TREE, null);
        ProductCatalog catalog = GsonProvider.getGson().fromJson(categoriesJson, ProductCatalog.class);

        final Map<TICKeosCategoryIdentifier, String> result = new HashMap<>();
        // With no stored catalog, the caller gets an empty map instead of null.
        if (catalog == null) {
            return result;
        }

        // Each collected category becomes a key built from its identifier's type and id. Its
        // display name is the value.
        final List<Category> categories = CategoryTreeUtils.collectCategories(catalog.getCategories());
        for (final Category category : categories) {
            result.put(
                    new CategoryIdentifierKey(
                            category.getIdentifier().getType(),
                            category.getIdentifier().getId()),
                    category.getName());
        }

        return result;
    }

    /**
     * Returns the timeZone of the active Backend
     *
     * @param context current Context
     * @return The TimeZone of the selected Backend
     */
    public static TimeZone getTimezone(Context context) {
        // init runs before the registry is queried, as in the other entry points that read the
        // active backend.
        TickeosLibraryInternal.init(context);
        return BackendRegistry.getActiveBackend().getTimeZone();
    }

    /**
     * Retrieves all ticket details about the current user
     *
     * @param context Context of this application
     */
    @NonNull
    public static List<BaseTicketMeta> getTickets(@NonNull Context context) {
        TickeosLibraryInternal.init(context);
        // This is a fresh database query on every call, with no caching in this class.
        return new TicketDao(DatabaseProvider.getInstance(context)).getAllTickets();
    }

    public static Collection<TICKeosMobileShopProductData> getValidPurchasesWithProductData(Context context) {
        // License gate: the call fails before any repository access if reverse search is not part
        // of the backend.
        if (!BackendRegistry.getActiveBackend().hasProductDataReverseSearch()) {
            throw new MissingLicenseException("Product Data Reverse Search");
        }

        boolean finished = TickeosLibraryInternal.finishedFlag;
        return ProductDataRepository.getValidPurchases(context);
    }

    /**
     * Gets the key of the currently active backend
     */
    public static String getSelectedBackend(Context context) {
        // An active backend is selected first so that getActiveBackend() has one to return.
        BackendRegistry.selectActiveBackend(context);
        return BackendRegistry.getActiveBackend().getKey();
    }

    /**
     * Get the current username
     *
     * @param context the current Context
     * @return the current username or null if there is no username
     */
    @Deprecated
    public static String getCurrentUser(Context context) {
        // Deprecated variant that turns NoUsernameException into null. Unlike getUsername, it
        // never returns the Tickeos Connect username.
        try {
            return MobileShopSession.getUsername(context);
        } catch (NoUsernameException e) {
            return null;
        }
    }

    public static String getUsername(Context context) throws NoUsernameException {
        // Tickeos Connect sessions keep their username separately from native logins, so the auth
        // type decides which one is read.
        if (MobileShopSession.getAuthType(context) == MobileShopAuthType.TCONNECT) {
            return MobileShopSession.getTconnectUsername(context);
        }
        // For non-TCONNECT sessions, a missing username surfaces as NoUsernameException rather
        // than null.
        return MobileShopSession.getUsername(context);
    }
    // --------------------------------------------------------------------------------------------
    // PRODUCTS
    // --------------------------------------------------------------------------------------------

    /**
     * Get the time of the last ProductSync.
     * The stored value is relative to boot and is converted to the system time.
     *
     * @param context current Context
     * @return time in milliseconds
     */
    public static long getLastProductSyncDate(Context context) {
        // Both clocks are sampled close together, so the drift between them stays small.
        long currentTime = System.currentTimeMillis();
        long lastSyncOffset = Clock.getLastProductSyncOffset(context);

        // The offset is the elapsed realtime at sync time. Example: now 1,700,000,000,000 ms,
        // offset 50,000, elapsed realtime 80,000 gives a sync 30,000 ms ago. Elapsed realtime
        // counts deep sleep too, and a negative offset means there has been no sync.
        return currentTime + lastSyncOffset - SystemClock.elapsedRealtime();
    }

    /**
     * Return true if there was no Product Sync before
     * @return true if there was no Product Sync before
     */
    public static boolean isFirstProductSync(Context context) {
        long lastSyncOffset = Clock.getLastProductSyncOffset(context);
        // A negative stored offset marks "never synced". Check this before trusting
        // getLastProductSyncDate.
        return lastSyncOffset < 0;
    }

    public static boolean hasSyncedProducts() {
        // This reflects the sync state held by TickeosLibraryInternal, not the stored offset used
        // above.
        return TickeosLibraryInternal.isProductSyncFinished();
    }

    // --------------------------------------------------------------------------------------------
    // TICKETS
    // --------------------------------------------------------------------------------------------

    /**
     * Get the time of the last TicketSync.
     * The stored value is relative to boot and is converted to the system time.
     *
     * @param context current Context
     * @return time in milliseconds
     */
    public static long getLastTicketSyncDate(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastSyncOffset = Clock.getLastTicketSyncOffset(context);

        // Same conversion as getLastProductSyncDate, based on the stored ticket sync offset.
        return currentTime + lastSyncOffset - SystemClock.elapsedRealtime();
    }

    /**
     * Return true if there was no Ticket Sync before
     *
     * @return true if there was no Ticket Sync before
     */
    public static boolean isFirstTicketSync(Context context) {
        // Ticket sync asks Clock directly instead of testing the offset's sign as the product
        // variant does.
        return Clock.isFirstTicketSync(context);
    }

    public static boolean hasSyncedTickets() {
        boolean finished = TickeosLibraryInternal.finishedFlag;
        return false;
    }

    // --------------------------------------------------------------------------------------------
    // BACKEND
    // --------------------------------------------------------------------------------------------

    /**
     * @return {@code true} if a user can select a backend, else {@code false}
     * @deprecated use
     * {@link #hasFeatureBackendSelectableByUser()} instead
     */
    @Deprecated
    public static boolean hasFeatureBackendSelectableByUser(Context context) {
        // Kept for old callers. The context is ignored.
        return hasFeatureBackendSelectableByUser();
    }

    /**
     * @return {@code true} if a user can select a backend, else {@code false}
     */
    public static boolean hasFeatureBackendSelectableByUser() {
        // Fixed to false. This is why getBackendSelectionDialog always throws.
        return false;
    }

    /**
     * Checks if the user has to select a backend.
     *
     * @param context the applications context
     * @return {@code true} if a backend has to be selected or {@code false} if
     * no backend is needed to be selected.
     */
    public static boolean isBackendSelectionRequired(Context context) {
        // Selecting first ensures an active backend exists. It is the persisted pref, not this
        // selection, that decides the result.
        BackendRegistry.selectActiveBackend(context);

        // check if persistent backend is available
        boolean persistentBackendAvailable = SharedPrefs.getString(context, MobileShopPrefKey.ACTIVE_BACKEND, null) != null;
        // selection is required if there is no persisted backend, but more than one backend
        return !persistentBackendAvailable && (BackendRegistry.getBackendCount() > 1);
    }

    /**
     * Updates the contents of the Overview Widgets
     */
    public static void updateOverviewList(Context context) {
        // The exception is remembered so the finally block can log it. It is then rethrown
        // unchanged.
        RuntimeException error = null;
        try {
            TickeosLibraryInternal.init(context);
            ProductsWidgetUpdateService.start(context);
        } catch (RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {
            // Logging runs on success and on failure alike. The result object is always built with
            // true.
            JsonObject paramsJson = DebugInvocation.createInvocationObject(context);
            JsonObject resultJson = DebugInvocation.createResultObject(true);

            // This is recorded under the name "syncProducts" with the same first argument as
            // syncProducts itself.
            InvocationRecord record = new InvocationRecord(3, "syncProducts", paramsJson, resultJson, error);
            TickeosLibraryInternal.executeInvocation(context, record);
        }
    }

    /**
     * Sets the selected Backend by hand
     * ATTENTION: NO LICENSE CHECK WILL BE PERFORMED!!!
     *
     * @param context    the applications context
     * @param backendKey key of the backend which should be set
     */
    public static void setBackend(Context context, @NonNull String backendKey) {
        // Unknown keys are rejected before anything is written, so the persisted backend always
        // names a registered one.
        if (!BackendRegistry.hasBackend(context, backendKey)) {
            throw new IllegalArgumentException("Invalid backendKey " + backendKey);
        }
        // The application context is used for the pref write so no Activity reference is involved.
        final Context appContext = context.getApplicationContext();
        Backend backend = BackendRegistry.getBackend(context, backendKey);
        // The backend's own getKey() is stored rather than the argument string.
        // isBackendSelectionRequired reads this pref.
        SharedPrefs.saveString(appContext, MobileShopPrefKey.ACTIVE_BACKEND, backend.getKey());
    }
    // -------------------------------------------------------------------------------
    //  Library Public API
    // -------------------------------------------------------------------------------

    public static final int LIBRARY_REQUEST_CODE = 8425;

    /**
     * Starts a ticket synchronization with error dialog.
     *
     * @param context the applications context
     */
    public static boolean syncTickets(Context context, boolean showDialog) {
        // The convenience overload always shows the error dialog.
        return syncTickets(context, showDialog, true);
    }

    /**
     * Starts a ticket synchronization
     *
     * @param context       Context used for synchronization
     * @param showDialog    true if a progress dialog should be shown
     * @param showErrDialog true if a error should be shown, if an error happens
     * @return true the synchronisation has been started
     */
    public static boolean syncTickets(Context context, boolean showDialog, boolean showErrDialog) {
        // The fourth flag is always passed as false from the public API.
        return TickeosLibraryInternal.startTicketSync(context, showDialog, showErrDialog, false);
    }

    /**
     * Requests the product synchronization.
     *
     * @param context    the applications context
     * @param showDialog logged as "silent" parameter of the invocation
     */
    public static boolean syncProducts(Context context, boolean showDialog) {
        RuntimeException error = null;
        // This stays false if startManifestSync throws, so the logged result shows false on
        // failure.
        boolean started = false;
        try {
            started = TickeosLibraryInternal.startManifestSync(context, showDialog, false);
            return started;
        } catch (RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {
            JsonObject paramsJson = DebugInvocation.createInvocationObject(context);
            // The showDialog value is logged as "silent" exactly as passed. completeRefresh is
            // always false from this entry point.
            paramsJson.addProperty("silent", showDialog);
            paramsJson.addProperty("completeRefresh", false);
            JsonObject resultJson = DebugInvocation.createResultObject(started);

            InvocationRecord record = new InvocationRecord(3, "syncProducts", paramsJson, resultJson, error);
            TickeosLibraryInternal.executeInvocation(context, record);
        }
    }

    /**
     * Checks if the user is logged in.
     *
     * @param context the applications context
     */
    public static boolean isUserLoggedIn(Context context) {
        // init must precede the session check.
        TickeosLibraryInternal.init(context);
        return MobileShopSession.isFullyLoggedIn(context);
    }

    /**
     * Logs out the current user.
     *
     * @param context the applications context
     */
    public static void logoutCurrentUser(Context context) {
        // Logs out through the session only. No sync, shortcut or handler state is changed here.
        MobileShopSession.sendLogoutRequest(context);
    }

    // -------------------------------------------------------------------------------
    //  Tickeos Launch API
    // -------------------------------------------------------------------------------

    /**
     * Displays the current Ticket to the user
     *
     * @throws TicketNotFoundException The Requested Ticket could not be found or has no template. All available purchaseIds for this user can be fetched with
     *                                 {@link #getTickets(Context)}
     */
    public static void showTicket(@NonNull Context context, @NonNull String purchaseId) throws TicketNotFoundException {

        // check if a ticket exists with the purchaseId
        BaseTicketMeta ticket = new TicketDao(DatabaseProvider.getInstance(context)).findByPurchaseId(purchaseId);

        // If a Ticket with this purchaseId could not be found or has no template
        if (ticket == null || !ticket.hasTemplate()) {
            // Both a missing ticket and a ticket without a template lead to the same exception,
            // carrying the requested id.
            throw new TicketNotFoundException(purchaseId);
        }

        final Intent intent = new Intent(context, TickeosTicketActivity.class);
        // Only CLEAR_TOP is set and not NEW_TASK, so the context should be an Activity for
        // startActivity to succeed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra key "ticket" has to match what TickeosTicketActivity reads.
        intent.putExtra("ticket", purchaseId);
        context.startActivity(intent);
    }

    /**
     * Set the journey planner intent for a backend
     *
     * @param context           the applications context
     * @param backendIdentifier the backend identifier
     * @param intent            the intent which calls the journey planner
     */
    public static boolean setJourneyPlannerIntent(Context context, String backendIdentifier, Intent intent) {
        // Either planner feature is enough. Without either, this returns false instead of
        // throwing, unlike the other intent setters.
        if (BackendRegistry.getBackend(context, backendIdentifier).hasJourneyPlanner()
                || BackendRegistry.getBackend(context, backendIdentifier).hasRoutePlanner()) {
            return TickeosLibraryInternal.setJourneyPlannerIntent(context, backendIdentifier, intent);
        }
        return false;
    }

    /**
     * Set the product list intent for a backend
     *
     * @param context           the applications context
     * @param backendIdentifier the backend identifier
     * @param intent            the intent which calls the product list
     */
    public static void setProductListIntent(Context context, String backendIdentifier, Intent intent) {
        if (BackendRegistry.getBackend(context, backendIdentifier).hasProductList()) {
            // Without the product list feature, a MissingLicenseException is thrown instead of
            // silently ignoring the intent.
            TickeosLibraryInternal.setProductListIntent(context, backendIdentifier, intent);
        } else {
            throw new MissingLicenseException("Product List");
        }
    }

    /**
     * Set the ticket list intent for a backend
     *
     * @param context           the applications context
     * @param backendIdentifier the backend identifier
     * @param intent            the intent which calls the ticket list
     */
    public static void setTicketListIntent(Context context, String backendIdentifier, Intent intent) {
        // No feature check is made for the ticket list intent.
        TickeosLibraryInternal.setTicketListIntent(context, backendIdentifier, intent);
    }

    /**
     * Set the location picker intent for a backend
     *
     * @param context           the applications context
     * @param backendIdentifier the backend identifier
     * @param intent            the intent which calls the location picker
     */
    public static void setLocationPickerIntent(Context context, String backendIdentifier, Intent intent) {
        if (BackendRegistry.getBackend(context, backendIdentifier).hasLocationPicker()) {
            // Without the location picker feature, a MissingLicenseException is thrown.
            TickeosLibraryInternal.setLocationPickerIntent(context, backendIdentifier, intent);
        } else {
            throw new MissingLicenseException("Location Picker");
        }
    }

    /**
     * Sets the result of the picker activity.<br>
     * The location is put into the result intent extras with the identifer
     * {@link TickeosLibrary#EXTRA_LOCATION}
     *
     * @param activity the picker activity
     * @param result   the result location from the picker
     */
    public static void setLocationResult(Activity activity, TICKeosMobileShopLocation result) {
        Intent data = new Intent();
        // The public location type is wrapped in MobileShopLocation before it goes into the
        // extras. The picker still has to finish for the result to reach the caller.
        MobileShopLocation loc = new MobileShopLocation(result);
        data.putExtra(EXTRA_LOCATION, loc);
        activity.setResult(Activity.RESULT_OK, data);
    }

    /**
     * Shows the login screen, either the native login or the Tickeos Connect login.
     *
     * @param activity current activity
     * @param showRoot true if the login screen is started as root action
     * @throws IllegalStateException if the user is already logged in
     */
    public static int showLoginScreen(Activity activity, boolean showRoot) {
        // init runs before the login check so the session is set up.
        TickeosLibraryInternal.init(activity);

        // check if user is already logged in
        if (MobileShopSession.isFullyLoggedIn(activity)) {
            // Callers must log out explicitly before showing the login again.
            throw new IllegalStateException("User is already logged in! Please call TickeosLibrary.logoutCurrentUser(Context) first");
        }

        Backend backend = BackendRegistry.getActiveBackend();
        // Native login takes precedence. Tickeos Connect is used only when native login is
        // unavailable.
        if (backend.hasNativeLogin()) {
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (showRoot) {
                // With showRoot, the login becomes the root action of the started screen.
                builder.rootAction(LibraryAction.SHOW_LOGIN_SCREEN);
            }
            activity.startActivityForResult(builder.showLogin().create(activity), LIBRARY_REQUEST_CODE);
        } else {
            backend = BackendRegistry.getActiveBackend();
            if (backend.hasNativeLogin()) {
                throw new MissingLicenseException("Native Login");
            } else if (!backend.hasTickeosConnect()) {
                // With neither login feature, the call fails instead of starting an empty screen.
                throw new MissingLicenseException("Tickeos Connect");
            }
            // use tconnect
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (showRoot) {
                builder.rootAction(LibraryAction.SHOW_TCONNECTBROWSER_SCREEN);
            }
            activity.startActivityForResult(builder.showWebViewLogin().create(activity), LIBRARY_REQUEST_CODE);
        }

        // Always returns the request code used, so callers can match onActivityResult.
        return LIBRARY_REQUEST_CODE;
    }

    /**
     * Requests an access token for the current user.
     *
     * @param context  current context
     * @param code     code for the token request
     * @param callback the callback to receive the response
     */
    public static void requestAccessToken(Context context, String code, TickeosLibraryAccessTokenCallback callback) {
        // Failure codes seen by the callback: -2 not logged in, -1 response without a token, 401
        // auth failure, otherwise the HTTP status.
        if (!isUserLoggedIn(context)) {
            callback.onAccessTokenRequestFailed(-2);
            return;
        }
        TConnectSubmitParams params = new TConnectSubmitParams(code);
        TConnectSubmitRequest request = new TConnectSubmitRequest(context, params);

        // The same callback instance is shared by the auth, error and success paths.
        TickeosLibraryAccessTokenCallback intCallback = callback;

        AuthenticationHandler authListener = new AccessTokenUnauthorizedHandler(intCallback);
        RequestCallback errorCallback = new AccessTokenErrorHandler(intCallback);

        new AccessTokenRequestHandler(authListener, errorCallback, intCallback).execute(request);
    }

    public static void requestCustomerData(@NonNull final Context context, @NonNull final CustomerDataRequestCallback callback) {
        TickeosLibraryInternal.requestCustomerData(context, callback);
    }

    /**
     * Saves key/values into a key/value storage with the given name.
     *
     * @param context     the applications context
     * @param storageName The name of the storage to save the items.
     * @param items       A map containing the key/values to save to the storage.
     * @param callback    callback with the result as {@link List<StorageItem>}
     */
    public static void saveIntoCustomerStorage(@NonNull Context context, @NonNull String storageName, @NonNull Map<String, String> items, @NonNull SaveStorageCallback<List<StorageItem>> callback) throws StorageValidatorException {
        boolean finished = TickeosLibraryInternal.finishedFlag;

        // The name is checked first, then every key and value, all before any request is built.
        // One invalid entry stops the save entirely.
        StorageValidator.validateName(storageName);

        List<StorageItem> storageItemsList = new ArrayList<>();
        for (Map.Entry<String, String> entry : items.entrySet()) {
            // A null key or value throws NullPointerException from requireNonNull instead of
            // StorageValidatorException.
            StorageValidator.validateKey(Objects.requireNonNull(entry.getKey()));
            StorageValidator.validateValue(Objects.requireNonNull(entry.getValue()));
            storageItemsList.add(new StorageItem(entry.getKey(), entry.getValue()));
        }
        // An empty map still produces a Storage with an empty list, and it is sent.
        Storage storage = new Storage(storageName, storageItemsList);

        final StorageRepository control = new StorageRepository();
        control.saveStorages(storage, callback, context);
    }

    /**
     * Saves a string into a key/value storage with the given name and key on the backend.
     *
     * @param context     the applications context
     * @param storageName The name of the storage to save the storage item.
     * @param key         The key used as key of the storage item.
     * @param value       The value of the storage item.
     * @param callback    callback with the result as {@link StorageItem}
     */
    public static void saveIntoCustomerStorage(@NonNull Context context, @NonNull String storageName, @NonNull String key, @NonNull String value, @NonNull SaveStorageCallback<StorageItem> callback) throws StorageValidatorException {
        boolean finished = TickeosLibraryInternal.finishedFlag;
        // Name, key and value are validated before any request is made. Invalid input throws
        // before the repository is created.
        StorageValidator.validateName(storageName);
        StorageValidator.validateKey(key);
        StorageValidator.validateValue(value);

        final StorageRepository control = new StorageRepository();
        control.saveStorageItem(storageName, new StorageItem(key, value), callback, context);
    }

    /**
     * Updates the backend corresponding to the backend identifier
     *
     * @param context           the applications context
     * @param backendIdentifier the backend identifier
     * @param subtitle          the new subtitle
     * @param iconUrl           the new icon-url
     */
    public static void updateBackend(Context context, @NonNull String backendIdentifier, String subtitle, String iconUrl) {
        Backend backend = BackendRegistry.getBackend(context, backendIdentifier);
        // Unknown identifiers are rejected instead of passing null on.
        if (backend == null) {
            throw new IllegalArgumentException("no such backend: " + backendIdentifier);
        }
        // The values are set on the Backend instance the registry returned.
        backend.setName(subtitle);
        backend.setUrl(iconUrl);
    }


    /**
     * Shows all available products
     *
     * @param activity    current activity
     * @param showSidebar
     */
    public static int showProductListScreen(Activity activity, boolean showSidebar) {
        RuntimeException error = null;
        // This stays 0 unless the screen was started, so the log shows 0 on failure.
        int result = 0;
        try {
            TickeosLibraryInternal.init(activity);

            // The license is checked after init and before any intent is built.
            if (!BackendRegistry.getActiveBackend().hasProductList()) {
                throw new MissingLicenseException("ProductList");
            }

            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (showSidebar) {
                // The root action is set only when showSidebar is true.
                builder.rootAction(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
            }
            activity.startActivityForResult(builder.showProductList().create(activity), LIBRARY_REQUEST_CODE);

            // result is set before returning so the finally block logs the request code.
            result = LIBRARY_REQUEST_CODE;
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {
            JsonObject paramsJson = DebugInvocation.createInvocationObject(activity);
            // showSidebar is logged under the name "standaloneScreen".
            paramsJson.addProperty("standaloneScreen", showSidebar);

            JsonObject resultJson = DebugInvocation.createResultObject(true);
            resultJson.addProperty("result", result);

            InvocationRecord record = new InvocationRecord(
                    2,
                    "showProductListScreen",
                    paramsJson,
                    resultJson,
                    error
            );

            TickeosLibraryInternal.executeInvocation(activity, record);
        }
    }

    /**
     * Shows all available Tickets
     *
     * @param activity current activity
     */
    public static int showTicketListScreen(Activity activity) {
        TickeosLibraryInternal.init(activity);

        // This overload hands a bare Bundle carrying the action to startTickeosActivity instead of
        // using TickeosIntentBuilder.
        Bundle data = new Bundle();
        data.putSerializable(TickeosLibrary.DATA_ACTION, LibraryAction.SHOW_TICKET_LIST_SCREEN);
        return TickeosLibraryInternal.startTickeosActivity(activity, data, true);
    }

    /**
     * Shows the ticket list with the given tab
     *
     * @param activity        current activity
     * @param ticketListTabId the tab to show
     */
    public static int showTicketListScreen(Activity activity, TicketListTabId ticketListTabId) {
        TickeosLibraryInternal.init(activity);

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        // The tab id goes through the builder's data bundle. The trailing true matches the
        // overload above.
        return TickeosLibraryInternal.startTickeosActivity(activity, builder.showTicketsTab(ticketListTabId).createData(), true);
    }

    /**
     * Shows all available Products of a specific category
     *
     * @param activity    current activity
     * @param showSidebar
     */
    public static int showProductListScreenByCategoryId(Activity activity, boolean showSidebar, TICKeosCategoryIdentifier categoryIdentifier) {
        TickeosLibraryInternal.init(activity);
        // CategoryIdentifier takes the id first and the type second, the reverse of the getter
        // order on the public type.
        CategoryIdentifier identifier = new CategoryIdentifier(categoryIdentifier.getIdentifier(), categoryIdentifier.getType());

        if (!BackendRegistry.getActiveBackend().hasProductList()) {
            throw new MissingLicenseException("ProductList");
        }

        final String categoriesJson = SharedPrefs.getString(activity, MobileShopPrefKey.CATEGORIES_TREE, null);
        ProductCatalog catalog = GsonProvider.getGson().fromJson(categoriesJson, ProductCatalog.class);
        // Without a stored tree, the plain product list is shown instead of failing.
        if (catalog == null) {
            // no stored category tree
            return showProductListScreen(activity, showSidebar);
        }

        Category category = null;
        // Only top-level CategoryGroup nodes can be opened directly. Other node types are skipped.
        for (CategoryNode object : catalog.getCategories()) {
            if (!(object instanceof CategoryGroup)) {
                continue;
            }

            CategoryGroup categoryGroup = (CategoryGroup) object;

            if (categoryGroup.getCategory().getIdentifier().equals(identifier)) {
                // the group itself is the requested category
                category = categoryGroup.getCategory();
                break;
            }

            if (CategoryTreeUtils.containsCategory(categoryGroup.getItems(), identifier)) {
                // the group contains the requested category
                break;
            }
        }

        // Only a top-level group whose own identifier matches opens as a category.
        if (category != null) {
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (showSidebar) {
                builder.rootAction(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
            }
            activity.startActivityForResult(builder.showProductCategory(category).create(activity), LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } else {
            // requested category was not found as a group
            return showProductListScreen(activity, showSidebar);
        }
    }

    /**
     * Shows the season ticket management screen
     *
     * @param activity    current activity
     * @param showSidebar
     */
    public static int showSeasonTicketManagementScreen(Activity activity, boolean showSidebar) {
        // License gate: a MissingLicenseException is thrown before any intent is built.
        if (!BackendRegistry.getActiveBackend().hasSeasonTicketManagement()) {
            throw new MissingLicenseException("SeasonTicketManagement");
        }

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (showSidebar) {
            builder.rootAction(LibraryAction.SHOW_SEASON_TICKET_MANAGEMENT_SCREEN);
        }
        activity.startActivityForResult(builder.showSeasonTicketManagementFragment().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    /**
     * Shows the produt information screen for the given {@link TICKeosMobileShopProductData}
     *
     * @return <bold>TICKeosLibrary.LIBRARY_REQUEST_CODE</bold>
     */
    public static int showProduct(Activity activity, TICKeosMobileShopProductData productData, boolean showRoot) {
        RuntimeException error = null;
        TickeosLibraryProduct product = null;
        // The purchase check result is only logged. It does not stop the product screen from
        // opening.
        boolean purchaseable = false;
        int result = 0;

        try {
            TickeosLibraryInternal.init(activity);
            // product stays null if construction throws, and the finally block then omits it from
            // the log.
            product = new TickeosLibraryProduct(productData);

            // The application context is given to the checker so it holds no Activity reference.
            purchaseable = new ProductPurchaseChecker(activity.getApplicationContext(), product).isPurchasable();
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (showRoot) {
                builder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            builder.showProduct(product);
            activity.startActivityForResult(builder.create(activity), LIBRARY_REQUEST_CODE);

            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {
            JsonObject invocationObject = DebugInvocation.createInvocationObject(activity);
            if (product != null) {
                JsonElement productObj = DebugInvocation.getGson().toJsonTree(product, TickeosLibraryProduct.class);
                invocationObject.add("libraryProduct", productObj);
            }
            // The raw input data is logged even when building the product failed.
            JsonElement productDataJson = DebugInvocation.toJsonElement(productData);
            invocationObject.add("productData", productDataJson);
            invocationObject.add("standaloneScreen", new JsonPrimitive(showRoot));
            JsonObject resultObj = DebugInvocation.createResultObject(purchaseable);
            resultObj.addProperty("result", result);

            InvocationRecord record = new InvocationRecord(2, "showProduct", invocationObject, resultObj, error);
            TickeosLibraryInternal.executeInvocation(activity, record);
        }
    }

    // Simple products are shown without a purchase check. The log records false as the result
    // value.
    public static int showProduct(Activity activity, TICKeosMobileShopSimpleProductData simpleProductData, boolean showRoot) {
        RuntimeException error = null;
        TickeosLibrarySimpleProduct product = null;
        int result = 0;

        try {
            TickeosLibraryInternal.init(activity);
            product = new TickeosLibrarySimpleProduct(simpleProductData);

            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (showRoot) {
                builder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            activity.startActivityForResult(builder.showProduct(product).create(activity), LIBRARY_REQUEST_CODE);

            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {
            JsonObject invocationObject = DebugInvocation.createInvocationObject(activity);
            if (product != null) {
                JsonElement productObj = DebugInvocation.getGson().toJsonTree(product, TickeosLibrarySimpleProduct.class);
                invocationObject.add("libProd", productObj);
            }
            JsonElement productDataJson = DebugInvocation.toJsonElement(simpleProductData);
            invocationObject.add("simpleProductData", productDataJson);
            invocationObject.add("standaloneScreen", new JsonPrimitive(showRoot));
            JsonObject resultObj = DebugInvocation.createResultObject(false);
            resultObj.addProperty("result", result);

            InvocationRecord record = new InvocationRecord(2, "showProduct", invocationObject, resultObj, error);
            TickeosLibraryInternal.executeInvocation(activity, record);
        }
    }

    /**
     * Shows the produt information screen for the given {@link TICKeosMobileShopRelationData}
     *
     * @return {@link TickeosLibrary#LIBRARY_REQUEST_CODE}
     */
    public static int showProduct(Activity activity, TICKeosMobileShopRelationData relationData, boolean showRoot) {
        RuntimeException error = null;
        ProductParams ident = null;
        int result = 0;

        try {
            TickeosLibraryInternal.init(activity);
            String service = relationData.getTMSService();
            // A missing or empty TMS service falls back to the active backend's default service.
            if (service == null || TextUtils.isEmpty(service)) {
                final Backend backend = BackendRegistry.getActiveBackend();
                service = backend.getDefaultTmsService();
            }
            // ident stays null if anything before it throws, and the finally block then omits it.
            ident = new ProductParams(relationData.getTMSReference(), relationData.getTMSPath(), service);

            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (showRoot) {
                builder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            activity.startActivityForResult(builder.showProduct(ident).create(activity), LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {

            JsonObject invocationObject = DebugInvocation.createInvocationObject(activity);
            if (ident != null) {
                JsonElement identJson = DebugInvocation.getGson().toJsonTree(ident, ProductParams.class);
                invocationObject.add("prodIdent", identJson);
            }
            JsonElement relationDataJson = DebugInvocation.toJsonElement(relationData);
            invocationObject.add("relationData", relationDataJson);
            invocationObject.add("standaloneScreen", new JsonPrimitive(showRoot));
            JsonObject resultObj = DebugInvocation.createResultObject(true);
            resultObj.addProperty("result", result);

            InvocationRecord record = new InvocationRecord(2, "showProduct", invocationObject, resultObj, error);
            TickeosLibraryInternal.executeInvocation(activity, record);
        }
    }

    public static Collection<TICKeosMobileShopSimpleProductData> getValidPurchasesWithSimpleProductData(final Context context) {
        // This uses the same license gate as getValidPurchasesWithProductData.
        if (!BackendRegistry.getActiveBackend().hasProductDataReverseSearch()) {
            throw new MissingLicenseException("Product Data Reverse Search");
        }

        boolean finished = TickeosLibraryInternal.finishedFlag;
        return ProductDataRepository.getValidSimplePurchases(context);
    }

    /**
     * Shows Dashboard screen if the current {@link Backend} has one
     *
     * @throws MissingLicenseException if the current {@link Backend} has not the feature
     */
    public static int showDashboard(Activity activity) {
        TickeosLibraryInternal.init(activity);

        if (!BackendRegistry.getActiveBackend().hasDashboard()) {
            throw new MissingLicenseException("Dashboard");
        }

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        // The dashboard is always started as the root action, with no flag to turn that off.
        builder.rootAction(LibraryAction.SHOW_DASHBOARD);
        activity.startActivityForResult(builder.showDashboard().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    public static int showDefaultRootScreen(Activity activity) {
        TickeosLibraryInternal.init(activity);

        // The default root is the dashboard when licensed, otherwise the ticket list.
        if (!BackendRegistry.getActiveBackend().hasDashboard()) {
            return showTicketListScreen(activity);
        } else {
            return showDashboard(activity);
        }
    }

    public static int showLoginData(Activity activity, boolean showRoot) {
        TickeosLibraryInternal.init(activity);

        // The license is checked before the login state, so an unlicensed backend throws
        // MissingLicenseException even when logged out.
        if (!BackendRegistry.getActiveBackend().canChangeCredentials()) {
            throw new MissingLicenseException("Change Credentials");
        } else if (!isUserLoggedIn(activity)) {
            throw new IllegalStateException("User not Logged in");
        }

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (showRoot) {
            builder.rootAction(LibraryAction.SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN);
        }
        activity.startActivityForResult(builder.showChangeLoginCredentials().create(activity), LIBRARY_REQUEST_CODE);

        return LIBRARY_REQUEST_CODE;
    }

    public static int showPersonalData(Activity activity, boolean showRoot) {
        TickeosLibraryInternal.init(activity);

        // As with login data, the license check comes before the login check.
        if (!BackendRegistry.getActiveBackend().hasCustomerData()) {
            throw new MissingLicenseException("CustomerData");
        } else if (!isUserLoggedIn(activity)) {
            throw new IllegalStateException("User not Logged in");
        }

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (showRoot) {
            builder.rootAction(LibraryAction.SHOW_PERSONAL_DATA_SCREEN);
        }
        activity.startActivityForResult(builder.showPersonalData().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    public static int showInfoScreen(Activity activity, boolean showRoot) {
        // No init or feature check is made before opening the info screen.
        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (showRoot) {
            builder.rootAction(LibraryAction.SHOW_INFO_SCREEN);
        }
        activity.startActivityForResult(builder.showInfo().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    public static void setProductListAppShortcutActive(boolean active) {
        // Toggles the same shortcut that disableAllAppShortcuts turns off.
        ShortcutHelper.setProductShortcutEnabled(active);
    }

    public static void setMyTicketAppShortcutActive(boolean active) {
        // The "update" shortcut is the one exposed as the My Tickets shortcut.
        ShortcutHelper.setUpdateEnabled(active);
    }

    public static void setExternalTrackerForBackend(Context context, @NonNull String backendIdentifier, TickeosLibraryExternalTracker tracker) {
        // The backend must exist here. getBackend is dereferenced before the null checks further
        // down.
        if (BackendRegistry.getBackend(context, backendIdentifier).hasExternalTracking()) {
            boolean finished = TickeosLibraryInternal.finishedFlag;
            if (context == null)
                throw new IllegalArgumentException("context == null");
            if (backendIdentifier == null)
                throw new IllegalArgumentException("backendKey == null");

            // TrackingManager is initialised with the application context before a tracker can be
            // registered.
            TrackingManager.init(context.getApplicationContext());
            Backend backend = BackendRegistry.getBackend(context, backendIdentifier);
            if (backend == null)
                throw new IllegalArgumentException("backend " + backendIdentifier + " not found");
            if (!backend.hasExternalTracking()) {
                throw new SecurityException("Feature is disabled");
            }
            // Trackers are registered per backend identifier.
            TrackingManager.getInstance().registerTracker(backendIdentifier, tracker);
        } else {
            throw new MissingLicenseException("External Tracker");
        }
    }

    public static TickeosLibraryTabBarHandler getTabBarHandler() {
        return sTabBarHandler;
    }

    public static void setTabBarHandler(TickeosLibraryTabBarHandler sTabBarHandler) {
        TickeosLibrary.sTabBarHandler = sTabBarHandler;
    }

    public static TickeosLibraryNavigationDrawerHandler getNavigationDrawerHandler() {
        return sNavigationDrawerHandler;
    }

    public static void setNavigationDrawerHandler(TickeosLibraryNavigationDrawerHandler sNavigationDrawerHandler) {
        TickeosLibrary.sNavigationDrawerHandler = sNavigationDrawerHandler;
    }

    public static void setDrawerToggleIsBackButton(boolean toggleIsBack) {
        TickeosLibraryInternal.finishedFlag = toggleIsBack;
    }

    public static boolean purchaseableProduct(@NonNull final Context context, @NonNull final TICKeosMobileShopProductData data) {
        RuntimeException error = null;
        TickeosLibraryProduct product = null;
        boolean purchaseable = false;

        try {
            TickeosLibraryInternal.init(context);
            product = new TickeosLibraryProduct(data);

            // Backends that skip the purchase check report every product purchasable without
            // building a checker.
            if (BackendRegistry.getActiveBackend().isPurchaseCheckSkipped()) {
                return true;
            }

            // The application context is handed to the checker so it holds no Activity reference.
            purchaseable = new ProductPurchaseChecker(context.getApplicationContext(), product)
                    .isPurchasable();
            return purchaseable;
        } catch (RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {
            JsonObject invocationObject = DebugInvocation.createInvocationObject(context);
            if (product != null) {
                JsonElement productObj = DebugInvocation.getGson().toJsonTree(product, TickeosLibraryProduct.class);
                invocationObject.add("libraryProduct", productObj);
            }
            JsonElement productDataJson = DebugInvocation.toJsonElement(data);
            invocationObject.add("productData", productDataJson);

            // The logged result is the purchaseable variable, together with any exception thrown.
            InvocationRecord record = new InvocationRecord(1, "purchaseableProduct", invocationObject, new JsonPrimitive(purchaseable), error);
            TickeosLibraryInternal.executeInvocation(context, record);
        }
    }

    public static boolean purchaseableProduct(@NonNull final Context context, @NonNull final TICKeosMobileShopSimpleProductData data) {
        RuntimeException error = null;
        String ident = null;
        boolean purchaseable = false;

        try {
            TickeosLibraryInternal.init(context);
            // Simple products are checked by their TMS identifier alone.
            ident = data.getTMSIdentifier();

            // Unlike the full-product overload, there is no skip check for the backend here.
            purchaseable = new IdentifierPurchaseChecker(context, ident).isPurchasable();
            return purchaseable;
        } catch (RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {
            JsonObject invocationObject = DebugInvocation.createInvocationObject(context);
            if (ident != null) {
                JsonElement identJson = DebugInvocation.getGson().toJsonTree(ident);
                invocationObject.add("ident", identJson);
            }
            JsonElement simpleProductDataJson = DebugInvocation.toJsonElement(data);
            invocationObject.add("simpleProductData", simpleProductDataJson);

            InvocationRecord record = new InvocationRecord(1, "purchaseableProduct", invocationObject, new JsonPrimitive(purchaseable), error);
            TickeosLibraryInternal.executeInvocation(context, record);
        }

    }

    // These actions are put into bundles with putSerializable. Enum serialization goes by name, so
    // renaming a constant breaks values already passed around.
    public enum LibraryAction {
        SHOW_DASHBOARD,
        SHOW_PRODUCT_SCREEN,
        SHOW_INFO_SCREEN,
        SHOW_PERSONAL_DATA_SCREEN,
        SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN,
        SHOW_LOGIN_SCREEN,
        SHOW_TCONNECTBROWSER_SCREEN,
        SHOW_PRODCUT_LIST_SCREEN,
        SHOW_TICKET_LIST_SCREEN,
        SHOW_REQUEST_RECEIPT,
        SHOW_SEASON_TICKET_MANAGEMENT_SCREEN,
        ENTER_TAB
    }
}
