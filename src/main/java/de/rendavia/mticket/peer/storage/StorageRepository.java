/*
 * Reads and writes storage items in the local database through StoragePeer, and exchanges storages
 * with the server through GET and PUT requests. Each public method starts one AsyncTask that does
 * the database work in doInBackground and reports to the caller's callback in onPostExecute. When
 * MobileShopSession reports a credential login, save and delete calls pass a wrapper callback that
 * also holds this repository, so the result reaches the wrapper before the caller. fetchStorages
 * and putStorages return nothing, and their request failures are only logged.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.storage.StorageGetRequest;
import de.rendavia.mticket.request.storage.StoragePutRequest;
import de.rendavia.mticket.request.storage.StoragePutRequestBody;
import de.rendavia.mticket.session.MobileShopSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The repository responsible for providing access to {@link de.rendavia.mticket.model.storage.Storage}.
 */
public class StorageRepository {

    /**
     * Loads one storage by id in the background and hands it to callback.onLoaded on completion.
     */
    public void getStorage(String storageId, GetStorageCallback<Storage> callback, Context context) {

        new LoadStorageTask(storageId, callback, context).execute();
    }

    /**
     * Loads a single item of a storage, looked up by both ids, and hands it to callback.onLoaded.
     */
    public void getStorageItem(String storageId, String itemId, GetStorageCallback<StorageItem> callback, Context context) {
        new LoadStorageItemTask(storageId, itemId, callback, context).execute();
    }

    public void saveStorageItem(String storageId, StorageItem storageItem, SaveStorageCallback<StorageItem> callback, Context context) {
        // An existing updatedAt is kept, so a timestamp supplied by the caller wins. A missing one
        // is filled with the current Clock time formatted by StorageUtil.
        if (storageItem.getUpdatedAt() == null) {
            storageItem.setUpdatedAt(StorageUtil.formatDate(Clock.now()));
        }

        // With a credential login, the save result goes to a PutItemCallback that holds the
        // repository, item, storage id and the caller's callback. Without one, the caller's
        // callback is told directly and the save stays local.
        if (MobileShopSession.hasCredentialLogin(context)) {
            PutItemCallback putCallback = new PutItemCallback(this, storageItem, context, storageId, callback);
            new SaveItemTask(storageId, storageItem, putCallback, context).execute();
        } else {
            new SaveItemTask(storageId, storageItem, callback, context).execute();
        }
    }

    /**
     * Every item in the storage that has no updatedAt receives the same current time formatting as
     * in saveStorageItem before anything is written.
     */
    public void saveStorages(Storage storages, SaveStorageCallback<List<StorageItem>> callback, Context context) {
        for (StorageItem item : storages.getStorageItems()) {
            if (item.getUpdatedAt() == null) {
                item.setUpdatedAt(StorageUtil.formatDate(Clock.now()));
            }
        }

        // As in saveStorageItem, a credential login sends the save result to a StorageListSaver
        // holding the caller's callback instead of to the callback itself.
        if (MobileShopSession.hasCredentialLogin(context)) {
            StorageListSaver listSaver = new StorageListSaver(this, storages, context, callback);
            new SaveStorageTask(storages, listSaver, context).execute();
        } else {
            new SaveStorageTask(storages, callback, context).execute();
        }

    }

    /**
     * Deletes a specific storage item.
     *
     * @param storageId   the identifier containing the storage item.
     * @param storageItem the storage item to delete.
     * @param callback    the callback for events.
     */
    public void deleteStorageItem(String storageId, StorageItem storageItem, DeleteStorageCallback callback, Context context) {
        // A credential login wraps the caller's callback in a DeleteCallbackWrapper that also
        // holds the storage id and item. The local delete runs the same way in both branches.
        if (MobileShopSession.hasCredentialLogin(context)) {
            DeleteCallbackWrapper wrapper = new DeleteCallbackWrapper(this, context, storageId, storageItem, callback);
            new DeleteItemTask(storageId, storageItem, wrapper, context).execute();
        } else {
            new DeleteItemTask(storageId, storageItem, callback, context).execute();
        }
    }

    /**
     * Removes every storage row. The callback receives the count returned by StoragePeer.deleteAll
     * and may be null.
     */
    public void deleteAllStorages(DeleteStorageCallback callback, Context context) {
        new DeleteAllTask(callback, context).execute();
    }

    /**
     * Does nothing without a credential login. Otherwise it sends a GET request, logs a failure's
     * status code, and lets GetStorageResponseHandler save a successful response locally.
     */
    public void fetchStorages(final Context context) {
        if (MobileShopSession.hasCredentialLogin(context)) {
            StorageGetRequest getRequest = new StorageGetRequest(context);
            new GetStorageResponseHandler(this, status -> logGetError(status), context).execute(getRequest);
        }
    }

    /**
     * Background task behind deleteAllStorages. It is the only delete task that accepts a null
     * callback.
     */
    private static class DeleteAllTask extends AsyncTask<Void, Void, Integer> {
        private WeakReference<Context> contextRef;
        private DeleteStorageCallback callback;

        DeleteAllTask(DeleteStorageCallback callback, Context context) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Integer rows) {
            super.onPostExecute(rows);
            if (callback != null) {

                callback.onDeleted(rows);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Each task builds its own StoragePeer on the database that DatabaseProvider returns
            // for the context.
            StoragePeer storage = new StoragePeer(DatabaseProvider.getInstance(contextRef.get()));
            return storage.deleteAll();
        }
    }

    /**
     * Deletes the row built from the storage id and item, then reports the number returned by
     * StoragePeer.delete to the callback.
     */
    private static class DeleteItemTask extends AsyncTask<Void, Void, Integer> {
        private String storageId;
        private StorageItem storageItem;
        private DeleteStorageCallback callback;
        private WeakReference<Context> contextRef;

        DeleteItemTask(String storageId, StorageItem storageItem, DeleteStorageCallback callback, Context context) {
            this.storageId = storageId;
            this.storageItem = storageItem;
            this.callback = callback;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPostExecute(Integer rows) {
            super.onPostExecute(rows);
            callback.onDeleted(rows);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            BaseStorage<StorageRow> storage = new StoragePeer(DatabaseProvider.getInstance(contextRef.get()));
            StorageRow row = new StorageRow(storageId, storageItem);
            return storage.delete(row);
        }
    }

    /**
     * Asynchronous task for saving a StorageItem in the database.
     * It takes a callback to inform the callee about success or rejection.
     */
    private static class SaveItemTask extends AsyncTask<Void, Void, Long> {
        private String storageId;
        private StorageItem storageItem;
        private SaveStorageCallback<StorageItem> callback;
        private WeakReference<Context> contextRef;

        SaveItemTask(String storageId, StorageItem storageItem, SaveStorageCallback<StorageItem> callback, Context context) {
            this.storageId = storageId;
            this.storageItem = storageItem;
            this.callback = callback;
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * A save result of exactly -1 counts as a rejection, and the item goes back to the
         * callback. Every other value, including 0, is reported as saved.
         */
        @Override
        protected void onPostExecute(Long rows) {
            super.onPostExecute(rows);
            if (rows == -1) {
                callback.onRejected(storageItem, null, "Failed to save to database. Probably a more recent updatedAt prohibits an update.");
            } else {

                callback.onSaved();
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            BaseStorage<StorageRow> storage = new StoragePeer(DatabaseProvider.getInstance(contextRef.get()));
            StorageRow row = new StorageRow(storageId, storageItem);
            return storage.save(row);
        }
    }

    /**
     * Background task behind getStorageItem. The result may be whatever StoragePeer returns for an
     * unknown id, and it is passed on unchanged.
     */
    private static class LoadStorageItemTask extends AsyncTask<Void, Void, StorageItem> {
        private String itemId;
        private String storageId;
        private WeakReference<Context> contextRef;
        private GetStorageCallback<StorageItem> callback;

        LoadStorageItemTask(String _storageId, String _itemId, GetStorageCallback<StorageItem> _callback, Context _context) {
            this.storageId = _storageId;
            this.itemId = _itemId;
            this.callback = _callback;
            this.contextRef = new WeakReference<>(_context);
        }

        @Override
        protected void onPostExecute(StorageItem storageItem) {
            super.onPostExecute(storageItem);
            callback.onLoaded(storageItem);
        }

        @Override
        protected StorageItem doInBackground(Void... params) {
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider.getInstance(contextRef.get()));
            return storagePeer.getStorageItem(storageId, itemId);
        }
    }

    /**
     * Background task behind getStorage. It forwards StoragePeer.getStorage's result to the
     * callback as is.
     */
    private static class LoadStorageTask extends AsyncTask<Void, Void, Storage> {
        private WeakReference<Context> contextRef;
        private String storageId;
        private GetStorageCallback<Storage> callback;

        LoadStorageTask(String storageId, GetStorageCallback<Storage> callback, Context _context) {
            this.storageId = storageId;
            this.callback = callback;
            this.contextRef = new WeakReference<>(_context);
        }

        @Override
        protected void onPostExecute(Storage storage) {
            super.onPostExecute(storage);
            this.callback.onLoaded(storage);
        }

        @Override
        protected Storage doInBackground(Void... params) {
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider.getInstance(contextRef.get()));
            return storagePeer.getStorage(storageId);
        }
    }

    /**
     * Reads every row and rebuilds Storage objects by grouping the rows on their name field.
     */
    static class LoadStoragesTask extends AsyncTask<Void, Void, List<Storage>> {
        private GetStorageCallback<List<Storage>> callback;
        private WeakReference<Context> contextRef;

        LoadStoragesTask(GetStorageCallback<List<Storage>> callback, Context context) {
            this.callback = callback;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPostExecute(List<Storage> storageList) {
            super.onPostExecute(storageList);
            callback.onLoaded(storageList);
        }

        @Override
        protected List<Storage> doInBackground(Void... params) {
            StoragePeer storage = new StoragePeer(DatabaseProvider.getInstance(contextRef.get()));
            List<StorageRow> storageRows = storage.findAll();
            List<Storage> storeList = new ArrayList<>();
            Map<String, List<StorageItem>> storageItemMap = new HashMap<>();

            for (StorageRow row : storageRows) {
                // Each list put into the map is non-null, so the else branch runs once per
                // distinct name. Rows named A, B, A give A with two items and B with one.
                if (storageItemMap.containsKey(row.name) && storageItemMap.get(row.name) != null) {
                    storageItemMap.get(row.name).add(row.toStorageItem());
                } else {
                    List<StorageItem> newStorageItemList = new ArrayList<>();
                    newStorageItemList.add(row.toStorageItem());
                    storageItemMap.put(row.name, newStorageItemList);
                }
            }
            // The map is a HashMap, so the storages in the returned list follow hash order, not
            // the order of the rows.
            for (Map.Entry<String, List<StorageItem>> entry : storageItemMap.entrySet()) {
                Storage tmpStorage = new Storage(entry.getKey(), entry.getValue());
                storeList.add(tmpStorage);
            }

            return storeList;
        }
    }

    /**
     * Saves the items of one storage in a single saveAll call and returns the items whose save was
     * rejected.
     */
    static class SaveStorageTask extends AsyncTask<Void, Void, List<StorageItem>> {

        private Storage storage;
        private SaveStorageCallback<List<StorageItem>> callback;
        private WeakReference<Context> contextRef;

        SaveStorageTask(Storage storage, SaveStorageCallback<List<StorageItem>> callback, Context context) {
            this.storage = storage;
            this.callback = callback;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPostExecute(List<StorageItem> rejected) {
            super.onPostExecute(rejected);
            // An empty rejected list means success. A storage with no items therefore reports
            // onSaved without writing anything.
            if (rejected.isEmpty()) {

                callback.onSaved();
            } else {

                callback.onRejected(rejected, null, "Failed to save to database. Probably a more recent updatedAt prohibits an update.");
            }
        }

        @Override
        protected List<StorageItem> doInBackground(Void... params) {
            StoragePeer storage = new StoragePeer(DatabaseProvider.getInstance(contextRef.get()));
            List<StorageRow> rows = StorageUtil.toRows(this.storage);
            List<StorageItem> rejected = new ArrayList<>();
            List<Long> results = storage.saveAll(rows);
            // Relies on saveAll returning exactly one result per row, in row order, so index i of
            // results belongs to rows.get(i).
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i) == -1) {
                    rejected.add(StorageUtil.toStorageItem(rows.get(i)));
                }
            }
            return rejected;
        }
    }

    /**
     * Flattens several storages into one row list, saves it with a single saveAll, and groups the
     * rejected items by storage name. GetStorageResponseHandler uses it for server data.
     */
    static class SaveStoragesTask extends AsyncTask<Void, Void, HashMap<String, List<StorageItem>>> {

        private List<Storage> storages;
        private SaveStorageCallback<HashMap<String, List<StorageItem>>> callback;
        private WeakReference<Context> contextRef;

        SaveStoragesTask(List<Storage> storages, SaveStorageCallback<HashMap<String, List<StorageItem>>> callback, Context context) {
            this.storages = storages;
            this.callback = callback;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPostExecute(HashMap<String, List<StorageItem>> rejected) {
            super.onPostExecute(rejected);
            // A null callback is allowed here, and the save then runs silently.
            if (callback != null) {
                if (rejected.isEmpty()) {

                    callback.onSaved();
                } else {

                    callback.onRejected(rejected, null, "Failed to save to database. Probably a more recent updatedAt prohibits an update.");
                }
            }
        }

        @Override
        protected HashMap<String, List<StorageItem>> doInBackground(Void... params) {
            StoragePeer storage = new StoragePeer(DatabaseProvider.getInstance(contextRef.get()));
            List<StorageRow> rows = new ArrayList<>();
            for (Storage currentStorage : storages) {
                rows.addAll(StorageUtil.toRows(currentStorage));
            }
            HashMap<String, List<StorageItem>> rejected = new HashMap<>();
            List<Long> results = storage.saveAll(rows);
            // Example: storages A with two items and B with one give rows A1, A2, B1. Results 5,
            // -1, -1 produce a map of A to A2 and B to B1.
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i) == -1) {
                    if (rejected.containsKey(rows.get(i).name)) {
                        rejected.get(rows.get(i).name).add(StorageUtil.toStorageItem(rows.get(i)));
                    } else {
                        List<StorageItem> newList = new ArrayList<>();
                        newList.add(StorageUtil.toStorageItem(rows.get(i)));
                        rejected.put(rows.get(i).name, newList);
                    }
                }
            }
            return rejected;
        }
    }

    /**
     * Failure handler for the fetchStorages GET request. It logs only the HTTP status code.
     */
    private static void logGetError(HttpResponseStatus status) {
        LogCat.e("StorageRepository", "Storage GetRequest: " + status.getStatusCode());
    }

    /**
     * Failure handler for the putStorages PUT requests. It logs the status code of each failed
     * request separately.
     */
    private static void logPutError(HttpResponseStatus status) {
        LogCat.e("StorageRepository", "Storage PUT Request: " + status.getStatusCode());
    }

    /**
     * Sends one independent PUT request per storage, so a failure of one does not stop the others.
     * An empty list sends nothing, and successful responses are ignored by
     * StoragePutResponseHandler.
     */
    void putStorages(List<Storage> storages, Context context) {
        for (Storage storage : storages) {
            StoragePutRequestBody putBody = new StoragePutRequestBody(storage);
            StoragePutRequest putRequest = new StoragePutRequest(context, putBody);

            new StoragePutResponseHandler(this, status -> logPutError(status)).execute(putRequest);
        }
    }
}
