/*
 * Background task that deletes stored PlaceLocation entries one by one through a LocationDao. It
 * takes the locations as execute arguments and returns no result.
 */
package de.rendavia.mticket.fragment.location;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.peer.location.LocationDao;

/**
 * Deletes the given stored locations off the main thread.
 */
class DeleteLocationTask extends AsyncTask<PlaceLocation, Void, Void> {

    private final Context context;

    DeleteLocationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(PlaceLocation... locations) {
        // The DAO is created inside doInBackground, so the database is opened on the worker thread
        // and not on the UI thread.
        LocationDao locationDao = new LocationDao(context, DatabaseProvider.getInstance(context));
        for (PlaceLocation location : locations) {
            // Cancellation is checked before each delete. A cancel stops the remaining deletes,
            // but locations already deleted stay deleted.
            if (isCancelled()) {
                break;
            }
            locationDao.delete(location);
        }
        return null;
    }
}
