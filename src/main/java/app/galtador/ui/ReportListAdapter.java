/*
 * Binds a list of ReportItems to rows showing styled report text and one icon per distinct line.
 * The adapter is itself the ReportClickListener handed to each row, so a row click goes from
 * ReportItemClickListener through onItemClick here to the ItemClickCallback given at construction.
 * The list is held by reference, so changes the caller makes to it show on the next count or bind.
 */
package app.galtador.ui;

import android.text.SpannableStringBuilder;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.MultiDrawableLineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReportClickListener {

    private final ItemClickCallback listener;
    private final List<ReportItem> items;

    public ReportListAdapter(List<ReportItem> items, ItemClickCallback listener) {
        this.listener = listener;
        this.items = items;
    }

    // region Lifecycle

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_report, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReportItem reportItem = items.get(position);
        if (holder instanceof ReportBinder) {
            ((ReportBinder) holder).bind(this, reportItem);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onItemClick(ReportItem reportItem) {
        listener.onItemClick(reportItem);
    }

    // endregion

    // region Getter/Setter

    /**
     * @return all list items stored at the moment
     */
    public final List<ReportItem> getItems() {
        return items;
    }

    // endregion

    // region ViewHolder

    public interface ItemClickCallback {
        void onItemClick(ReportItem item);
    }

    interface ReportBinder {
        void bind(ReportClickListener onItemActionsClickListener, ReportItem item);
    }

    public static final class ReportViewHolder extends RecyclerView.ViewHolder implements ReportBinder {

        /**
         * Kept per holder and cleared on every bind; an icon already put here is not added again,
         * so equal icons from different lines show once.
         */
        private final ArrayMap<MapIcon, Boolean> seenDrawables = new ArrayMap<>();
        /**
         * Reused across binds, so each bind rebuilds the text in the same builder.
         */
        private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        private final TextView text;
        private final MultiDrawableLineView icons;
        private final DrawableProvider drawableProvider;

        ReportViewHolder(View view) {
            super(view);

            text = view.findViewById(R.id.tv_text);
            icons = view.findViewById(R.id.icons);
            drawableProvider = new DrawableProvider(text.getContext());
        }

        @Override
        public final void bind(ReportClickListener onItemActionsClickListener, ReportItem item) {
            Report report = item.getReport();

            SpannableStringBuilder title = TextStyles.clearBuilder(textBuilder);
            // The read flag decides whether the title is grey or black.
            ReportTextBuilder.appendReportText(report, item.isRead(), title);
            text.setText(title);

            icons.clearDrawables();
            List<ReportStop> stops = report.getStops();
            List<ReportStop> geoStops;
            if (stops.size() > 0) {
                geoStops = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (ReportStop reportStop : stops) {
                    if (!names.contains(reportStop.getLineName())) {
                        geoStops.add(reportStop);
                        names.add(reportStop.getLineName());
                    }
                }
            } else {
                geoStops = Collections.emptyList();
            }

            int count = geoStops.size();
            if (count > 0) {
                DrawableProvider dp = drawableProvider;
                ArrayMap<MapIcon, Boolean> seen = seenDrawables;
                seen.clear();

                for (int j = 0, n = count; j < n; ++j) {
                    ReportStop stop = geoStops.get(j);
                    dp.setStop(stop);
                    MapIcon icon = (MapIcon) dp.getIcon();
                    // Hidden icons are skipped; put returns null only for an icon not yet seen,
                    // which is what lets it in.
                    if (!icon.isHidden()
                            && seen.put(icon, Boolean.TRUE) == null) {
                        icons.addDrawable(icon.getDrawable());
                    }
                }

                // The strip stays visible whenever some line exists, even if every icon was hidden
                // or a duplicate.
                icons.setVisibility(View.VISIBLE);
            } else {
                icons.setVisibility(View.GONE);
            }

            // A new listener on each bind ties the click to the item now bound to this recycled
            // view.
            itemView.setOnClickListener(new ReportItemClickListener(this, onItemActionsClickListener, item));
        }
    }

}
