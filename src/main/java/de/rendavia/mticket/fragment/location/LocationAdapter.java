/*
 * List adapter for the location picker. It reads from the caller's items and selected lists and
 * draws each row as a checkable name, with a distance added when a device location is known.
 * Tracking and geolocation flags decide whether a new location redraws the list. The caller sets
 * the database and total counts after filtering, and getScrollTarget uses them to find the first
 * server row.
 */
package de.rendavia.mticket.fragment.location;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import de.rendavia.mticket.model.location.PlaceLocation;

import app.galtador.ui.R;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the location picker: the filtered locations, stored ones first. Selected rows are
 * checked, and while geolocation is on, rows with coordinates show their distance from the device.
 */
class LocationAdapter extends BaseAdapter {

    private final Context context;
    private final int resource;
    /**
     * The caller's list is kept by reference, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    private final List<PlaceLocation> items;
    /**
     * Row checks compare with contains, so they depend on PlaceLocation equality.
     */
    private final List<PlaceLocation> selected;
    private ListView listView;
    private Location location;
    private boolean geolocationEnabled = true;
    private boolean tracking = true;
    /**
     * Number of leading rows that are stored locations, and the number of all rows; -1 when the
     * rows come from the server.
     */
    private int databaseCount = 0;
    private int totalCount = 0;

    LocationAdapter(Context context, int resource, List<PlaceLocation> items, List<PlaceLocation> selected) {
        this.context = context;
        this.resource = resource;
        this.items = items;
        this.selected = selected;
    }

    /**
     * The location is stored even when no redraw happens.
     */
    void setLocation(Location location) {
        this.location = location;
        // While tracking is stopped the new location shows with the next refresh.
        if (tracking && geolocationEnabled) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only used to reach the empty view in setHeaderTitle; without it that call does nothing.
     */
    void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The title is shown in the list's empty view while no location matches.
     */
    void setHeaderTitle(CharSequence title) {
        if (listView != null && listView.getEmptyView() instanceof TextView) {
            ((TextView) listView.getEmptyView()).setText(title);
        }
    }

    /**
     * Does not redraw; the change shows with the next getView pass.
     */
    void setGeolocationEnabled(boolean geolocationEnabled) {
        this.geolocationEnabled = geolocationEnabled;
    }

    /**
     * Later locations are still stored, but they no longer trigger a redraw until refresh is
     * called.
     */
    void stopLocationTracking() {
        tracking = false;
    }

    /**
     * Resumes showing location changes and redraws the rows.
     */
    void refresh() {
        tracking = true;
        notifyDataSetChanged();
    }

    /**
     * Only stores the counts; nothing is redrawn. getScrollTarget reads them.
     */
    void updateCounts(int databaseCount, int totalCount) {
        this.databaseCount = databaseCount;
        this.totalCount = totalCount;
    }

    /**
     * The first row that is not a stored location, or the top when all rows are.
     */
    int getScrollTarget() {
        // For example, 3 stored locations among 10 rows gives 3. When all 10 rows are stored
        // locations, or totalCount is -1, the result is 0.
        return totalCount >= 0 && databaseCount < totalCount ? databaseCount : 0;
    }

    boolean isSelected(int position) {
        return selected.contains(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the filtered list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; its text and check state are set again below.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        PlaceLocation place = items.get(position);
        TextView textView = view.findViewById(android.R.id.text1);
        String text = place.getCompleteName();
        // A distance needs geolocation on, a known device location and coordinates on the place.
        // Otherwise only the name is shown.
        if (geolocationEnabled && location != null && place.hasCoordinates()) {
            float[] distance = new float[1];
            // distanceBetween writes meters into distance[0]. Dividing by 1000 gives kilometers
            // with one decimal, so 1234.5 m is shown as 1.2 (or 1,2, depending on the locale).
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), place.getLat(), place.getLon(), distance);
            text = context.getString(R.string.tickeos_location_distance, text,
                    String.format(Locale.getDefault(), "%.1f", distance[0] / 1000f));
        }
        textView.setText(text);
        // Only a Checkable text view shows the selection; other layouts show the name alone.
        if (textView instanceof Checkable) {
            ((Checkable) textView).setChecked(isSelected(position));
        }
        return view;
    }
}
