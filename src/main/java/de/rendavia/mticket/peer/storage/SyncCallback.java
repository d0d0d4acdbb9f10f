/*
 * After storages were saved, onSaved loads the stored storages through LoadStoragesTask and hands
 * the loaded list to the repository's putStorages; a rejection is only logged.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

class SyncCallback implements SaveStorageCallback {

    final GetStorageResponseHandler owner;

    SyncCallback(GetStorageResponseHandler owner) {
        this.owner = owner;
    }

    private void refresh(Context context, List storages) {
        owner.repository.putStorages(storages, context);
    }

    @Override
    public void onSaved() {
        Context context = owner.context;
        // The lambda captures the context so the loaded list reaches putStorages together with it.
        GetStorageCallback<List<Storage>> callback = storages -> refresh(context, storages);
        new StorageRepository.LoadStoragesTask(callback, owner.context).execute(new Void[0]);
    }

    @Override
    public void onRejected(Object t, HttpResponseStatus httpResponseStatus, String errorCode) {
        LogCat.e("StorageRepository", "Storage is most likely up to date.");
    }
}
