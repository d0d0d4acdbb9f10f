/*
 * RecyclerView adapter that shows points in one row layout, with a PointViewHolder for each row.
 * Binding gives each row fresh listeners that call back into the adapter as a PointActionListener.
 * The adapter then forwards clicks and long clicks to the PointItemListener it was built with. The
 * point list is held by reference, so its owner changes the contents and then notifies the
 * adapter.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.IconSink;
import app.galtador.ui.MapIconStyles;
import app.galtador.ui.Point;
import app.galtador.ui.RouteOption;

import java.util.List;

public final class PointHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PointActionListener {
    private final PointItemListener listener;

    /**
     * The list is not copied: the list view passes its shared list here and later refills that
     * same list before calling notifyDataSetChanged.
     */
    private List<Point> points;

    public PointHistoryAdapter(final List<Point> points, final PointItemListener listener) {
        this.listener = listener;
        this.points = points;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View pointRow = inflater.inflate(R.layout.row_history_point, parent, false);

        return new PointViewHolder(pointRow);
    }

    @Override
    public final void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int position) {
        final Point point = points.get(position);

        // onCreateViewHolder only creates PointViewHolder, which implements the binder, so this
        // check passes for every row here.
        if (holder instanceof PointViewHolderBinder) {
            ((PointViewHolderBinder) holder).bind(this, point);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty instead of failing.
        return points != null ? points.size() : 0;
    }

    @Override
    public final void onPointClick(final Point point) {
        listener.onPointSelected(point);
    }

    @Override
    public final boolean onPointLongClick(final Point point) {
        // The returned value decides whether the long click counts as consumed.
        return listener.onPointLongClick(point);
    }

    public interface PointItemListener {
        void onPointSelected(final Point point);
        boolean onPointLongClick(final Point point);
    }

    public static final class PointViewHolder extends RecyclerView.ViewHolder implements PointViewHolderBinder {
        View rowView;
        ImageView favoriteIcon;
        /**
         * Each holder has one IconSink that is reused on every bind; its option is set again each
         * time before the icon is built.
         */
        private final IconSink iconBuilder;
        private ImageView icon;
        private TextView nameText;
        private TextView regionText;

        PointViewHolder(final View pointRow) {
            super(pointRow);

            iconBuilder = new IconSink(pointRow.getContext());

            rowView = pointRow;
            favoriteIcon = rowView.findViewById(R.id.img_favorite);
            icon = rowView.findViewById(R.id.img_icon);
            nameText = rowView.findViewById(R.id.tv_name);
            regionText = rowView.findViewById(R.id.tv_region);
        }

        @Override
        public final void bind(final PointActionListener listener, final Point point) {
            RouteOption routeOption = point.getRouteOption();
            // Address points show ic_point_address; all other points show the active or inactive
            // favorite star.
            int favIconId = point.isAddress() ? R.drawable.ic_point_address : point.isFavorite() ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive;
            favoriteIcon.setImageResource(favIconId);
            favoriteIcon.setTag(point);
            // Address rows get a null listener. This also clears any favorite toggle left over
            // from a point this recycled row showed earlier.
            favoriteIcon.setOnClickListener(point.isAddress() ? null : new PointFavoriteClickListener(this, point));
            IconSink iconSink = iconBuilder;
            iconSink.setOption(routeOption);
            MapIconStyles.applyStyle(iconSink, 0);
            iconSink.into(icon);
            icon.setImageDrawable((Drawable)iconSink.build());
            icon.setTag(point);
            nameText.setText(routeOption.getName());

            // Both branches set visibility because holders are recycled. Without the GONE branch,
            // a row could keep showing the region of an earlier point.
            if (routeOption.hasRegion()) {
                regionText.setVisibility(View.VISIBLE);
                regionText.setText(routeOption.getRegion());
            }
            else {
                regionText.setVisibility(View.GONE);
            }

            rowView.setOnClickListener(new PointClickListener(this, listener, point));
            rowView.setOnLongClickListener(new PointLongClickListener(this, listener, point));
        }
    }

    interface PointViewHolderBinder {
        void bind(final PointActionListener listener, final Point point);
    }
}
