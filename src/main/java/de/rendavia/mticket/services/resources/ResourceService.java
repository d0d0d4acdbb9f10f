/*
 * A single background pass that replaces the stored resource rows with the backend's list and then
 * makes sure each listed file is on disk. The start method and the volatile working flag keep at
 * most one pass queued or running. The flag is cleared in the finally of onHandleIntent, so a
 * later start is allowed again even after a failure. Listeners hear about each ready file and,
 * last of all, about the outcome of the whole pass.
 */
package de.rendavia.mticket.services.resources;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.model.resource.ResourceResponse;
import de.rendavia.mticket.peer.resource.ResourcePeer;
import de.rendavia.mticket.request.resource.ResourceDownloadRequest;
import de.rendavia.mticket.request.resource.ResourceRequest;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The resource sync: asks the backend for its resources (images and other files the screens
 * show), stores them in the "resource" table and downloads each file that is not there yet. A
 * file is named by the hash of its content, so a resource is only downloaded when it changed.
 * <p>
 * Local broadcasts: {@link #ACTION_FILE_LOADED} for every resource whose file is present, with
 * {@link #RESULT_RESOURCE} and {@link #RESULT_PATH}; at the end {@link #ACTION_FINISHED} with
 * {@link #RESULT_SUCCESS}.
 */
public class ResourceService extends IntentService {

    public static final String ACTION_FINISHED = "de.rendavia.mticket.services.resources.ResourceService.FINISHED";
    public static final String ACTION_FILE_LOADED = "de.rendavia.mticket.services.resources.ResourceService.FILE_LOADED";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_PATH = "path";
    public static final String RESULT_RESOURCE = "resource";

    private static final String TAG = "ResourceService";

    /**
     * Set by start before the intent is sent and cleared by the service; it is volatile because
     * onHandleIntent runs on the worker thread.
     */
    private static volatile boolean working;

    public ResourceService() {
        super(TAG);
    }

    /**
     * Starts the resource sync unless one is working.
     */
    public static synchronized void start(Context context) {
        if (working) {
            return;
        }
        working = true;
        try {
            context.startService(new Intent(context, ResourceService.class));
        } catch (RuntimeException e) {
            // If the service could not be started, the flag is reset so that every later start is
            // not refused.
            working = false;
            throw e;
        }
    }

    /**
     * @return whether the resource sync is working; resources asked for meanwhile may still come
     */
    public static boolean isWorking() {
        return working;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        boolean success = true;
        try {
            ResourceResponse response = (ResourceResponse) new ResourceRequest(this).execute();
            // A null response or a null list gives an empty list, so the table below is emptied
            // and nothing is downloaded.
            List<Resource> resources = response != null && response.getResources() != null
                    ? response.getResources() : new ArrayList<Resource>();

            ResourcePeer peer = new ResourcePeer(this, DatabaseProvider.getInstance(this), BackendRegistry.getActiveBackend().getId());
            // All rows are dropped before the new list is inserted, so resources the backend no
            // longer lists leave the table; files already on disk are left in place.
            peer.deleteAll(null, true);
            peer.insertAll(resources);

            String directory = ResourcePeer.getTickDirectory(this);
            for (Resource resource : resources) {
                File file = new File(FileUtils.getPathForSha1(directory, resource.getHash()));
                try {
                    // A file already stored under this hash is reused and only announced;
                    // otherwise the download request is given the target file to fill.
                    if (!file.exists()) {
                        new ResourceDownloadRequest(this, new URL(resource.getUrl()), file).execute();
                    }
                    Intent loaded = new Intent(ACTION_FILE_LOADED);
                    loaded.putExtra(RESULT_RESOURCE, resource);
                    loaded.putExtra(RESULT_PATH, file.getPath());
                    broadcastManager.sendBroadcast(loaded);
                } catch (Exception e) {
                    LogCat.stackTrace(TAG, e);
                    success = false;
                }
            }
        } catch (Exception e) {
            LogCat.stackTrace(TAG, e);
            success = false;
        } finally {
            // Cleared before the FINISHED broadcast, so a receiver reacting to it can start a new
            // pass.
            working = false;
        }
        Intent finished = new Intent(ACTION_FINISHED);
        finished.putExtra(RESULT_SUCCESS, success);
        broadcastManager.sendBroadcast(finished);
    }
}
