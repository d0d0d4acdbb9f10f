/*
 * Lists a report's stops in a RecyclerView, optionally framed by a header row built from the title
 * and subtitle and a footer row holding the description. The constructor computes everything into
 * static fields that each DetailViewHolder reads when binding, so the most recently constructed
 * adapter decides what any holder shows. All rows share one layout and one view type.
 */
package app.galtador.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

public final class ReportDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so shared by all instances and read directly by the static holder class.
     */
    private static Report report;
    private static CharSequence header;
    private static String footer;
    private static List<ReportStop> details;
    private Context context;
    private static int itemCount;

    public ReportDetailAdapter(Context cont, Report rep) {
        context = cont;
        report = rep;
        details = report.getStops();

        // Built with unread styling; an empty result means there is no title or subtitle, and then
        // no header row exists.
        CharSequence header
                = ReportTextBuilder.appendReportText(report, false, new SpannableStringBuilder());
        ReportDetailAdapter.header = header.length() > 0 ? header : null;

        String footer = report.getDescription();
        ReportDetailAdapter.footer = TextHelper.hasText(footer) ? footer : null;

        // Rows are the stops plus one each for a present header and footer; e.g. 3 stops with both
        // gives 5, with position 0 the header, 1 to 3 stops 0 to 2, and 4 the footer.
        itemCount = details.size();
        if (ReportDetailAdapter.header != null) {
            itemCount++;
        }
        if (ReportDetailAdapter.footer != null) {
            itemCount++;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_report_detail, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailBinder) {
            ((DetailBinder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    interface DetailBinder {
        void bind(int position);
    }

    public static final class DetailViewHolder extends RecyclerView.ViewHolder implements DetailBinder {
        private final TextView text;
        private final ImageView icon;
        private final DrawableProvider drawableProvider;

        DetailViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.tv_text);
            icon = view.findViewById(R.id.img_icon);
            drawableProvider = new DrawableProvider(text.getContext());
        }

        @Override
        public final void bind(int position) {
            // Header and footer rows clear the icon, since a recycled holder may still show a
            // stop's icon.
            if (position == 0 && ReportDetailAdapter.header != null) {
                text.setText(ReportDetailAdapter.header);
                icon.setImageDrawable(null);
            } else if (position == ReportDetailAdapter.itemCount - 1 && ReportDetailAdapter.footer != null) {
                text.setText(ReportDetailAdapter.footer);
                icon.setImageDrawable(null);
            } else {
                // The stop index is shifted by one only when a header takes position 0. With no
                // stops but a footer, the footer is both the first and the last row and is caught
                // by the check above.
                ReportStop reportStop = ReportDetailAdapter.details.get(ReportDetailAdapter.header == null ? position : position - 1);
                String destination = reportStop.getDestination().getName();
                // Without a destination name, the line name is dropped too and a fixed text is
                // shown.
                if (TextHelper.hasText(destination)) {
                    text.setText(
                            text.getContext().getString(
                                    R.string.report_detail_line_destination,
                                    reportStop.getLineName(), destination));
                } else {
                    text.setText(R.string.report_detail_unknown_destination);
                }

                // The provider is reused per holder and pointed at each stop before its icon is
                // read.
                drawableProvider.setStop(reportStop);
                MapIcon mapIcon = (MapIcon) drawableProvider.getIcon();
                icon.setImageDrawable(mapIcon.getDrawable());
            }
        }
    }
}
