/*
 * A ListView adapter over a fixed list of TimetableEntry objects, in which the position doubles as
 * the item id. Rows are inflated once and then reused, and getView rewrites every text and icon,
 * so a reused row keeps nothing from its previous entry. The provider name is taken from the
 * ScheduleResult once, in the constructor, and added to every row.
 */
package app.galtador.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.MultiDrawableLineView;

import java.util.List;

/**
 * Rows of connections: departure and arrival time, duration and changes, and the icons of the
 * parts in order; the provider's name when the schedule has one.
 */
public final class TimetableListAdapter extends BaseAdapter {

    private final Context context;
    private final List<TimetableEntry> entries;
    /**
     * May be null; the details text is then shown without the separator.
     */
    private final String provider;

    public TimetableListAdapter(Context context, List<TimetableEntry> entries, ScheduleResult displayInfo) {
        this.context = context;
        this.entries = entries;
        this.provider = displayInfo.getDomainName(context.getResources());
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public TimetableEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = (convertView != null) ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_timetable, parent, false);
        TimetableEntry entry = entries.get(position);
        DateTime departure = entry.getDepartureTime();
        DateTime arrival = entry.getArrivalTime();

        TextView times = row.findViewById(R.id.tv_times);
        TextView details = row.findViewById(R.id.tv_details);
        // An entry without parts has no times. Both texts are cleared, so a reused row shows no
        // old values.
        if (departure != null && arrival != null) {
            times.setText(context.getString(R.string.route_times, departure.formatTime(), arrival.formatTime()));
            // Counts whole minutes and drops the rest: from 08:00:00 to 08:47:30 gives 47.
            long minutes = (arrival.getValue() - departure.getValue()) / 60000L;
            // The number of changes selects the plural form and is also passed as the second
            // format argument, after the minutes.
            String text = context.getResources().getQuantityString(R.plurals.route_changes, entry.getChanges(),
                    minutes, entry.getChanges());
            details.setText((provider != null) ? text + " · " + provider : text);
        } else {
            times.setText("");
            details.setText("");
        }

        MultiDrawableLineView icons = row.findViewById(R.id.icons);
        // Cleared first because the row may be reused. A part that is neither a ride nor a walk
        // has no item and adds no icon.
        icons.clearDrawables();
        for (TripSection part : entry.getParts()) {
            ListItem item = part.getItem();
            if (item != null) {
                icons.addDrawable(item.createDrawable(0, false));
            }
        }
        return row;
    }
}
