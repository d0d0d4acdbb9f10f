/*
 * Loads stations near a location in the background, searching a 1600 metre radius for at most 32
 * results. Only the first location passed is used, so at least one must be given.
 */
package app.galtador.ui;

import android.location.Location;
import android.os.AsyncTask;

import java.util.List;

public class NearbyStationsTask extends AsyncTask<Location, Void, List<Station>> {

  private final double radiusMeters = 1600;
  private final int maxResults = 32;

  @Override
  protected List<Station> doInBackground(Location... params) {
    return loadStations(params);
  }

  protected List<Station> loadStations(Location... location) {
    Location loc = location[0];
    return StopRepository.getInstance().findNearbyStations(loc.getLatitude(), loc.getLongitude(),
        radiusMeters, maxResults, -1);
  }
}
