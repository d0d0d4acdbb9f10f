/*
 * Handles a successful storage GET by writing the returned storages into the local database. The
 * response is cast to StorageResponse, its storages go to StorageRepository.SaveStoragesTask, and
 * a SyncCallback built around this handler receives the outcome of that save.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;

import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class GetStorageResponseHandler extends RequestTask {

    final StorageRepository repository;
    final Context context;

    GetStorageResponseHandler(StorageRepository storageRepository, RequestCallback requestCallback, Context context) {
        super(requestCallback);
        this.repository = storageRepository;
        this.context = context;
    }

    @Override
    protected void onSuccess(Object response) {
        StorageResponse storageResponse = (StorageResponse) response;
        // The save runs as a separate AsyncTask, so the database write starts only after the
        // request has succeeded.
        new StorageRepository.SaveStoragesTask(storageResponse.getStorage(), new SyncCallback(this), context).execute();
    }

}
