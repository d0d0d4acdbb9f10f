/*
 * Shows one report passed in the arguments: a RecyclerView of its details through
 * ReportDetailAdapter, followed, when the report has a links list, by a vertical column of
 * labelled links whose clicks are handled by LinkClickListener.
 */
package app.galtador.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

public class ReportDetailFragment extends AppFragment {
    public static final String EXTRA_REPORT;

    static {
        // Argument key for the parcelable report, built from this class's name so it doesn't clash
        // with other keys.
        EXTRA_REPORT = ReportDetailFragment.class.getName() + ".REPORT";
    }

    public ReportDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Report report = getArguments().getParcelable(EXTRA_REPORT);
        if (report == null) {
            close();
        }

        View root = inflater.inflate(R.layout.fragment_report_detail, container, false);
        RecyclerView listView = root.findViewById(R.id.listview);
        listView.setAdapter(new ReportDetailAdapter(getActivity(), report));
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (report.getLinks() != null) {
            LinearLayout llayout = new LinearLayout(getContext());
            llayout.setOrientation(LinearLayout.VERTICAL);

            // Links without label text are skipped; if none has one, an empty layout is still
            // added.
            for (ReportLink link : report.getLinks()) {
                if (TextHelper.hasText(link.getLabel())) {
                    // render the label as a link
                    Spanned spanned;
                    // From API 24 (N) the legacy mode flag is passed; older releases only have the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spanned = Html.fromHtml("<a href=\"" + link.getUrl() + "\">" + link.getLabel() + "</a>", Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        spanned = Html.fromHtml("<a href=\"" + link.getUrl() + "\">" + link.getLabel() + "</a>");
                    }

                    TextView tView = new TextView(getContext());
                    // Taps are handled by this listener on the whole view, which opens the link in
                    // the app; no movement method is set, so the anchor span itself does not
                    // react.
                    tView.setOnClickListener(new LinkClickListener(this, link));
                    tView.setText(spanned);
                    // setMargins takes pixels, so a 30-pixel bottom margin separates consecutive
                    // links.
                    LinearLayout.LayoutParams trendyParam = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                    trendyParam.setMargins(0, 0, 0, 30);
                    tView.setLayoutParams(trendyParam);
                    llayout.addView(tView);
                }
            }

            // All links are added below the list as one vertical layout.
            ((ViewGroup) root).addView(llayout);
        }

        return root;
    }

    @Override
    public final CharSequence getTitle() {
        // The title comes from a fixed string resource, not from the report.
        return getString(R.string.title_fragment_reports);
    }
}
