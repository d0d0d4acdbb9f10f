/*
 * Runs an authenticated GET on a caller-supplied URL through the htaccess GET base and parses the
 * body as a list of PlaceLocation. A parse that throws is logged and replaced by an empty list.
 */
package de.rendavia.mticket.request.location;

import android.content.Context;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HtaccessGetRequest;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests a list of locations.
 *
 */
public class LocationListRequest extends HtaccessGetRequest {

  public LocationListRequest(final Context context, final URL url) {
    super(context, url);
  }

  @Override
  protected Object parseResponse(final BaseHttpResponse response) {
    List<PlaceLocation> locationList;
    try {
      // The TypeToken subclass keeps the generic element type, which Gson needs to build
      // PlaceLocation objects rather than plain maps.
      final Type type = new RetryLocationListToken().getType();
      locationList = GsonProvider.getGson().fromJson(response.getBody(), type);
    }
    catch (final Exception e) {
      LogCat.e("BaseHttpRequest", "createResponseObject failed: " + e.getMessage());
      // fall back to an empty list
      locationList = new ArrayList<PlaceLocation>();
    }

    // A null or empty body makes Gson return null instead of throwing, so the result can be null
    // as well as empty.
    return locationList;

  }

  @Override
  protected boolean needsAuthentication() {
    return true;
  }
}
