/*
 * Classic list view of a timetable: an adjustments summary, a list of the entries whose status is
 * not hidden, and optional earlier/later buttons with the search time. createView inflates once
 * and caches the view until destroyView, and setTimetable fills those views, so it needs
 * createView first. Tapping a row maps the visible entry back to its index in the full timetable
 * and asks the host to open that connection. The navigation buttons ask the host to shift the
 * search time.
 */
package app.galtador.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.adjustments.AdjustmentsOverviewView;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class TimetableOverviewPart
        extends TimetableController.TimetableOverviewBase
        implements View.OnClickListener,
                   AdapterView.OnItemClickListener
{
    @SuppressWarnings("unused") private static final String TAG = TimetableOverviewPart.class.getSimpleName();

    private final Context context;
    private final TimetableController host;
    private View view = null;
    private ListView listView;
    /**
     * Starts as Route.EMPTY, so updateSearchTime in createView has a timetable before setTimetable
     * runs.
     */
    private Route timetable = Route.EMPTY;
    private AdjustmentsOverviewView overview;
    private TextView searchTimeView;
    /**
     * Read only in createView, so it must be set before the view is first created.
     */
    private boolean showNavigation = false;
    private List<TimetableEntry> visibleTimetables;

    public TimetableOverviewPart(Context context, TimetableController host) {
        this.context = context;
        this.host = host;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final View createView(ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_timetable_overview_classic, parent, false);

            overview = view.findViewById(R.id.adjustments);

            listView = view.findViewById(R.id.list_overview);
            listView.setOnItemClickListener(this);
            listView.setEmptyView(view.findViewById(android.R.id.empty));

            // Without navigation, searchTimeView stays null and updateSearchTime does nothing.
            if (showNavigation) {
                View earlierLater = view.findViewById(R.id.earlierlater);
                View btnEarlier = view.findViewById(R.id.btn_earlier);
                View btnLater = view.findViewById(R.id.btn_later);
                searchTimeView = view.findViewById(R.id.tv_searchtime);

                earlierLater.setVisibility(View.VISIBLE);
                btnEarlier.setOnClickListener(this);
                btnLater.setOnClickListener(this);
            }

            updateSearchTime();
        }

        return view;
    }

    @Override
    public final boolean isMapBased() {
        return false;
    }

    private void updateSearchTime() {
        if (searchTimeView != null) {
            if (timetable.hasSearchTime()) {
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
                java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                Date date = new Date(timetable.getRequest().getTime());
                // Date and time are formatted with the device's locale settings and joined by one
                // space.
                String str = dateFormat.format(date) + " " + timeFormat.format(date);

                searchTimeView.setText(str);
            } else {
                searchTimeView.setText("");
            }
        }
    }

    @Override
    public final void setTimetable(Route timetable) {
        this.timetable = timetable;

        overview.setTimetable(timetable);

        List<TimetableEntry> visibleTimetables = timetable.getEntries();
        this.visibleTimetables = new ArrayList<>(timetable.getEntryCount());
        // nr - 1 is the index of the current entry, so entry details must be in the same order as
        // the entries.
        int nr = 0;
        for (TimetableEntry visibleTimetable : visibleTimetables) {
            nr++;
            if (!timetable.getEntryDetails(nr - 1).getStatus().isHidden()) {
                this.visibleTimetables.add(visibleTimetable);
            }
        }

        TimetableListAdapter adapter = new TimetableListAdapter(context, this.visibleTimetables, timetable.getDisplayInfo());
        listView.setAdapter(adapter);

        updateSearchTime();
    }

    @Override
    public final void destroyView() {
        // After this, the next createView inflates a fresh view.
        view = null;
        listView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        if (adapterView instanceof ListView) {
            // Header rows shift positions, so they are subtracted to index the visible list.
            position -= ((ListView) adapterView).getHeaderViewsCount();
        }

        TimetableEntry entry = visibleTimetables.get(position);
        // Maps back to the full list: with entries A, B, C and B hidden, the list shows A and C,
        // and tapping row 1 gives C at index 2. indexOf uses the first equal entry.
        int tIdx = timetable.getEntries().indexOf(entry);
        host.openConnection(timetable.getConnection(tIdx));
    }

    @Override
    public final void setShowNavigation(boolean showNavigation) {
        this.showNavigation = showNavigation;
    }

    @Override
    public void onClick(View view) {
        int rel = -1;

        // Earlier gives 0 and later gives 1; any other view leaves -1 for the host.
        switch (view.getId()) {
            case R.id.btn_earlier:
                rel = 0;
                break;
            case R.id.btn_later:
                rel = 1;
                break;
        }
        host.shiftSearchTime(rel);
    }
}
