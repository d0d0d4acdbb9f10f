package de.rendavia.mticket.services.sync.manifest;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.Manifest;
import de.rendavia.mticket.model.manifest.ManifestMessage;
import de.rendavia.mticket.model.manifest.MessageBundle;
import de.rendavia.mticket.peer.manifest.HolidayStorage;
import de.rendavia.mticket.peer.manifest.HtaccessStorage;
import de.rendavia.mticket.peer.manifest.MessageHistoryStorage;
import de.rendavia.mticket.peer.manifest.MessageStorage;
import de.rendavia.mticket.peer.manifest.SemesterStorage;
import de.rendavia.mticket.peer.product.FavoriteDao;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.peer.tconnect.TConnectServerPeer;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.product.ManifestRequest;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.request.product.ProductListRequest;
import de.rendavia.mticket.request.product.StaticManifestRequest;
import de.rendavia.mticket.request.product.StaticMessagesRequest;
import de.rendavia.mticket.request.product.StaticProductRequest;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.services.resources.ResourceService;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The product sync: fetches the manifest, the messages and the product catalog of the active
 * backend and stores them in the database and the preferences, then starts the resource sync.
 * The static (encrypted) files are asked for first, each falling back to its API request; the
 * manifest and the products come from the API directly when the server asked for dynamic
 * content.
 * <p>
 * Result codes: {@link #RESULT_MESSAGES_UNCHANGED} or {@link #RESULT_MESSAGES_CHANGED} when the
 * messages were fetched, {@link #RESULT_MESSAGES_FAILED} when not, then {@link #RESULT_OK} when the
 * sync finished or {@link #RESULT_ERROR} with the failed request's status under
 * {@link BaseResultReceiver#STATUS}.
 */
public class ManifestSyncService extends IntentService {

    public static final int RESULT_ERROR = -1;
    public static final int RESULT_OK = 1;
    public static final int RESULT_MESSAGES_UNCHANGED = 20;
    public static final int RESULT_MESSAGES_FAILED = 21;
    public static final int RESULT_MESSAGES_CHANGED = 22;

    private static final String TAG = "ManifestSyncService";
    private static final String EXTRA_RECEIVER = "receiver";
    private static final String EXTRA_LOCALE = "locale";

    private static volatile boolean running;

    public ManifestSyncService() {
        super(TAG);
    }

    /**
     * Starts a sync unless one is running.
     *
     * @param receiver  gets the results
     * @param isVisible whether a screen the user sees asked for the sync
     * @param locale    the library's locale; its language becomes the customer language of the
     *                  requests
     * @return whether a sync was started
     */
    public static synchronized boolean start(Context context, ResultReceiver receiver, boolean isVisible, String locale) {
        if (running) {
            return false;
        }
        Intent intent = new Intent(context, ManifestSyncService.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_LOCALE, locale);
        running = true;
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            running = false;
            throw e;
        }
        return true;
    }

    public static boolean isRunning(Context context) {
        return running;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        boolean synced = false;
        try {
            String locale = intent.getStringExtra(EXTRA_LOCALE);
            if (locale != null) {
                // "de_DE" gives "de"
                SharedPrefs.saveString(this, MobileShopPrefKey.CUSTOMER_LANGUAGE, locale.split("_")[0]);
            }
            Backend backend = BackendRegistry.getActiveBackend();
            boolean dynamic = backend.supportsDynamicContent() && MobileShopSession.isDynamicContentRequired(this);

            storeManifest((Manifest) execute(dynamic ? new ManifestRequest(this) : new StaticManifestRequest(this)));

            int messagesResult;
            try {
                messagesResult = storeMessages((MessageBundle) execute(new StaticMessagesRequest(this)));
            } catch (Exception e) {
                LogCat.stackTrace(TAG, e);
                messagesResult = RESULT_MESSAGES_FAILED;
            }
            receiver.send(messagesResult, null);

            storeProducts((ProductCatalog) execute(dynamic ? new ProductListRequest(this) : new StaticProductRequest(this)));

            SharedPrefs.saveString(this, MobileShopPrefKey.LAST_MANIFEST_SYNC, String.valueOf(SystemClock.elapsedRealtime()));
            synced = true;
            running = false;
            receiver.send(RESULT_OK, null);
        } catch (Exception e) {
            LogCat.stackTrace(TAG, e);
            Bundle data = new Bundle();
            data.putParcelable(BaseResultReceiver.STATUS, new BaseHttpResponse(e).getStatus());
            running = false;
            receiver.send(RESULT_ERROR, data);
        } finally {
            running = false;
        }

        // The resources follow the products; the sync's result stands even when they can't start.
        if (synced) {
            try {
                ResourceService.start(this);
            } catch (IllegalStateException e) {
                LogCat.stackTrace(TAG, e);
            }
        }
    }

    /**
     * Sends the request; a reply that gives no object counts as a failed request.
     */
    private static Object execute(BaseHttpRequest<?> request) throws Exception {
        Object result = request.execute();
        if (result == null) {
            throw new IllegalStateException("No answer from " + request.getClass().getSimpleName());
        }
        return result;
    }

    private void storeManifest(Manifest manifest) {
        DatabaseProvider provider = DatabaseProvider.getInstance(this);
        replace(new HolidayStorage(provider), manifest.getHolidays());
        replace(new SemesterStorage(provider), manifest.getSemesters());
        replace(new HtaccessStorage(provider), manifest.getHtaccess());

        TConnectServerPeer servers = new TConnectServerPeer(this, provider);
        servers.deleteAll(null, true);
        if (manifest.getTConnectServers() != null) {
            servers.insertAll(manifest.getTConnectServers());
        }

        if (manifest.getAnonymousType() != null) {
            SharedPrefs.saveString(this, MobileShopPrefKey.ANONYMOUS_TYPE, manifest.getAnonymousType());
        } else {
            SharedPrefs.removeValue(this, MobileShopPrefKey.ANONYMOUS_TYPE);
        }
    }

    /**
     * Stores the messages unless they are the ones stored last time.
     *
     * @return {@link #RESULT_MESSAGES_CHANGED} or {@link #RESULT_MESSAGES_UNCHANGED}
     */
    private int storeMessages(MessageBundle bundle) {
        List<ManifestMessage> messages = bundle.getMessages() != null ? bundle.getMessages() : new ArrayList<ManifestMessage>();
        String hash = CryptoUtils.hash(GsonProvider.getGson().toJson(messages));
        if (hash.equals(SharedPrefs.getString(this, MobileShopPrefKey.MESSAGES_HASH, null))) {
            return RESULT_MESSAGES_UNCHANGED;
        }
        DatabaseProvider provider = DatabaseProvider.getInstance(this);
        replace(new MessageStorage(provider), messages);
        new MessageHistoryStorage(provider).deleteOrphans();
        SharedPrefs.saveString(this, MobileShopPrefKey.MESSAGES_HASH, hash);
        return RESULT_MESSAGES_CHANGED;
    }

    /**
     * Stores the products and the category tree. Favorites of products that are gone are
     * deleted.
     */
    private void storeProducts(ProductCatalog catalog) {
        SharedPrefs.saveString(this, MobileShopPrefKey.CATEGORIES_TREE, catalog.categoriesToJson());

        DatabaseProvider provider = DatabaseProvider.getInstance(this);
        replace(new ProductTable(provider), catalog.getProducts());
        new FavoriteDao(provider).deleteOrphans();
        FavoriteDao.sendChangeBroadcast(this);
    }

    /**
     * Makes the items the stored rows of the store; null leaves the store empty.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void replace(BaseStorage storage, List items) {
        storage.deleteAll();
        if (items != null) {
            storage.insertAll(items);
        }
    }
}
