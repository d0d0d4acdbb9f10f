/*
 * Builds a nearby-place query URL from a device location and runs it as an authenticated GET,
 * parsing the body as a list of PlaceLocation. Callers use createLocationRequest, which appends
 * format, latitude and longitude to the backend URL; a parse that throws falls back to an empty
 * list.
 */
package de.rendavia.mticket.request.location;

import android.content.Context;
import android.location.Location;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HtaccessGetRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Nearby place query for a given location.
 */
public class LocationQueryRequest extends HtaccessGetRequest {

  public LocationQueryRequest(final Context context, final URL url) {
    super(context, url);
  }

  /**
   * Throws MalformedURLException if the assembled text is not a valid URL; backendUrl is expected
   * without a query string, because "?format=json" is appended directly.
   */
  public static LocationQueryRequest createLocationRequest(final Context context, final String backendUrl, final
      Location lastLocation) throws MalformedURLException {
    // Locale.US fixes the decimal separator to a dot, so a device in a comma locale still sends
    // 52.5 rather than 52,5.
    final NumberFormat numberFormat = DecimalFormat.getInstance(Locale.US);
    numberFormat.setMinimumFractionDigits(0);
    // With zero minimum and ten maximum fraction digits, 52.52 prints as 52.52 and 8.0 prints as
    // 8, with no trailing zeros.
    numberFormat.setMaximumFractionDigits(10);
    // One minimum integer digit makes 0.5 print as 0.5 instead of .5.
    numberFormat.setMinimumIntegerDigits(1);

    final StringBuilder builder = new StringBuilder(backendUrl);
    builder.append("?format=json");

    try {
      // URL encoding leaves digits, dots and minus signs unchanged, so latitude 52.52 and
      // longitude -1.5 give "?format=json&lat=52.52&lon=-1.5".
      builder.append("&lat=")
          .append(URLEncoder.encode(numberFormat.format(lastLocation.getLatitude()), "UTF-8"))
          .append("&lon=")
          .append(URLEncoder.encode(numberFormat.format(lastLocation.getLongitude()), "UTF-8"));
    }
    catch (UnsupportedEncodingException e) {
      // If encoding failed, the URL would still be built from whatever had been appended before
      // the failure.
      e.printStackTrace();
    }
    return new LocationQueryRequest(context, new URL(builder.toString()));
  }

  @Override
  protected Object parseResponse(final BaseHttpResponse response) {
    List<PlaceLocation> locationList;
    try {
      // The token keeps the element type so Gson builds PlaceLocation objects; any exception from
      // parsing is turned into an empty list below.
      final Type type = new LocationListToken().getType();
      locationList = GsonProvider.getGson().fromJson(response.getBody(), type);
    }
    catch(final Exception e) {
      LogCat.e("BaseHttpRequest", "createResponseObject failed: " + e.getMessage());
      // fall back to an empty list
      locationList = new ArrayList<PlaceLocation>();
    }

    return locationList;

  }

  @Override
  protected boolean needsAuthentication() {
    return true;
  }
}
