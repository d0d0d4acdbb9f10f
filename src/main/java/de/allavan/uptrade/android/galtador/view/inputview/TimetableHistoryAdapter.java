/*
 * RecyclerView adapter that shows timetables as routes from a start to a destination, using a
 * separate row layout when the route has a via point. Each bind attaches fresh click, long-click
 * and favorite listeners, and the row listeners report back to the adapter as a
 * TimetableActionListener. The adapter forwards those row clicks to its TimetableItemListener. The
 * list is held by reference and filled by its owner.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.Route;
import app.galtador.ui.Timetable;

import java.util.List;

public final class TimetableHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TimetableActionListener {
    private final TimetableItemListener listener;
    private List<Timetable> timetables;

    public TimetableHistoryAdapter(final List<Timetable> timetables, final TimetableItemListener listener) {
        this.listener = listener;
        this.timetables = timetables;
    }

    // Routes with a via point (option 2) get their own row layout
    @Override
    public final int getItemViewType(final int position) {
        // For example, a route with options 0, 1 and 2 gets type 0 and the via layout, while a
        // route with only 0 and 1 gets type 1.
        final Timetable timetable = timetables.get(position);
        if (timetable.getRoute().hasOption(2)) {
            return 0;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View timetableRow = inflater.inflate(R.layout.row_history_timetable, parent, false);

        // Type 0 replaces the plain row just inflated with the via layout; any other type keeps
        // the plain row.
        if (viewType == 0) {
            timetableRow = inflater.inflate(R.layout.row_history_timetable_via, parent, false);
        }

        // One holder class serves both layouts. It looks up the via views too, but bind only
        // writes them for routes that have a via point.
        return new TimetableViewHolder(timetableRow);
    }

    @Override
    public final void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int position) {
        final Timetable timetable = timetables.get(position);

        // Every holder from onCreateViewHolder implements the binder, so this check always passes
        // here.
        if (holder instanceof TimetableViewHolderBinder) {
            ((TimetableViewHolderBinder) holder).bind(this, timetable);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return timetables != null ? timetables.size() : 0;
    }

    @Override
    public final void onTimetableClick(final Timetable timetable) {
        listener.onTimetableSelected(timetable);
    }

    @Override
    public final boolean onTimetableLongClick(final Timetable timetable) {
        return listener.onTimetableLongClick(timetable);
    }

    public interface TimetableItemListener {
        void onTimetableSelected(final Timetable timetable);
        boolean onTimetableLongClick(final Timetable timetable);
    }

    public final static class TimetableViewHolder extends RecyclerView.ViewHolder implements TimetableViewHolderBinder {
        View rowView;
        ImageView favoriteIcon;

        private TextView startNameText;
        private TextView startRegionText;

        private TextView viaText;
        private TextView viaRegionText;

        private TextView destNameText;
        private TextView destRegionText;

        TimetableViewHolder(final View timetableRow) {
            super(timetableRow);

            rowView = timetableRow;

            startNameText = timetableRow.findViewById(R.id.tv_startname);
            startRegionText = rowView.findViewById(R.id.tv_startregion);

            viaText = rowView.findViewById(R.id.tv_via);
            viaRegionText = rowView.findViewById(R.id.tv_via_region);

            destNameText = rowView.findViewById(R.id.tv_destname);
            destRegionText = rowView.findViewById(R.id.tv_destregion);

            favoriteIcon = rowView.findViewById(R.id.img_favorite);
        }

        @Override
        public final void bind(final TimetableActionListener listener, final Timetable timetable) {
            // Option 0 is the start, 1 the destination and 2 the via point
            Route route = timetable.getRoute();
            startNameText.setText(route.getOption(0).getName());
            startRegionText.setText(route.getOption(0).getRegion());

            // Only via routes have option 2, and getItemViewType gives those the via layout. These
            // views are therefore only written on holders built from that layout, and holders of
            // the other type are never bound to a via route.
            if (route.hasOption(2)) {
                viaText.setText(route.getOption(2).getName());
                viaRegionText.setText(route.getOption(2).getRegion());
            }

            destNameText.setText(route.getOption(1).getName());
            destRegionText.setText(route.getOption(1).getRegion());

            int favIconResId;
            // A start option of type 3 shows ic_point_address instead of a favorite star, but the
            // favorite toggle below is attached either way.
            if (timetable.getRoute().getOption(0).getType() == 3) {
                favIconResId = R.drawable.ic_point_address;
            } else {
                favIconResId = timetable.isFavorite() ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive;
            }

            favoriteIcon.setImageResource(favIconResId);
            favoriteIcon.setTag(timetable);
            // New listeners on every bind replace the ones left from the timetable this recycled
            // row showed before.
            favoriteIcon.setOnClickListener(new TimetableFavoriteClickListener(TimetableViewHolder.this, timetable));
            rowView.setOnClickListener(new TimetableClickListener(this, listener, timetable));
            rowView.setOnLongClickListener(new TimetableLongClickListener(this, listener, timetable));
        }
    }

    interface TimetableViewHolderBinder {
        void bind(final TimetableActionListener listener, final Timetable timetable);
    }
}
