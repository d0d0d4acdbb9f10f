/*
 * Loads all saved locations from the local database off the main thread and hands them to the
 * fragment that started it. doInBackground opens the DAO through DatabaseProvider and queries all
 * rows ordered by "time DESC". onPostExecute then calls setDatabaseLocations, passing an empty
 * list in place of null, and delivers nothing if the task was cancelled.
 */
package de.rendavia.mticket.fragment.location;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.peer.location.LocationDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationSearchTask extends AsyncTask<Object, Void, List<PlaceLocation>> {

    private LocationResultReceiver listener;
    /**
     * Only a weak reference to the context is held; LocationFragment passes the application
     * context.
     */
    private WeakReference<Context> contextRef;

    public LocationSearchTask(LocationResultReceiver listener, Context context) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPostExecute(List<PlaceLocation> result) {
        if (!isCancelled()) {
            if (result == null) {
                ((LocationFragment) this.listener).setDatabaseLocations(new ArrayList<>());
            } else {
                ((LocationFragment) this.listener).setDatabaseLocations(result);
            }
        }
    }

    @Override
    protected List<PlaceLocation> doInBackground(Object[] params) {
        List<PlaceLocation> result;
        if (isCancelled()) {
            result = new ArrayList<>();
        } else {
            DatabaseProvider databaseProvider = DatabaseProvider.getInstance(
                    contextRef.get().getApplicationContext());
            LocationDao locationDao = new LocationDao(contextRef.get(), databaseProvider);
            result = locationDao.queryAll(null, true, "time DESC");
        }
        return result;
    }
}
