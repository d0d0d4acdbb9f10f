/*
 * Writes a list of place locations into the local database on an AsyncTask background thread and
 * reports nothing back to the caller. The context is held through a weak reference, so a queued
 * task does not keep it alive.
 */
package de.rendavia.mticket.buyticket.basecart;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.peer.location.LocationDao;

import java.lang.ref.WeakReference;
import java.util.List;

public class InsertLocationsTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<Context> contextRef;
    private List<PlaceLocation> locations;

    public InsertLocationsTask(Context context, List<PlaceLocation> locations) {
        this.contextRef = new WeakReference<>(context);
        this.locations = locations;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A task cancelled before its background step starts skips the insert entirely; once
        // insertAll has begun, cancelling does not undo it.
        if (!isCancelled()) {
            new LocationDao(contextRef.get(), DatabaseProvider.getInstance(contextRef.get())).insertAll(locations);
        }

        return null;
    }
}
