/*
 * Shows the stations near a position in a RecyclerView. onResume calls locate when nothing is
 * loaded and no lookup runs; locate picks the chosen point's coordinate or the device's last known
 * location and starts a StationsTask, whose onPostExecute refills the stations list, sets loaded
 * and refreshes the views. The fragment owns the stations list and shares it by reference with the
 * adapter, so the data outlives a destroyed view and onCreateView can show it again. setPoint
 * drops any running lookup and clears loaded, so the list is rebuilt now if resumed, or else on
 * the next resume.
 */
package app.galtador.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The surrounding tab's content: the stations within 1600 m of the device (at most 32, nearest
 * first, as the content server orders them) with their vehicles, opening hours and phone. The
 * position is the given point's, else the device's last known one; without it (or without the
 * permission, which is then asked for) the list stays empty and is tried again when the fragment
 * is resumed.
 */
public class InfoFragment extends AppFragment {

    private TextView infoView;
    private RecyclerView listView;
    /**
     * Filled only by StationsTask.onPostExecute. The adapter holds this same list, so it is
     * cleared and refilled in place and never replaced.
     */
    private final List<Station> stations = new ArrayList<>();
    /**
     * Non-null while a lookup runs; onResume checks it so that resuming during a load does not
     * start a second task.
     */
    private NearbyStationsTask task;
    /**
     * True once a result has arrived. It survives onDestroyView, so a recreated view shows the
     * stations without a new lookup.
     */
    private boolean loaded;
    private PointInfo point;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        infoView = view.findViewById(R.id.tv_info);
        listView = view.findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new StationAdapter(stations));
        // After a finished load the kept list is shown at once in the new view.
        if (loaded) {
            showStations();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also retries after a missing location, because locate then leaves loaded false and
        // task null.
        if (!loaded && task == null) {
            locate();
        }
    }

    @Override
    public void onDestroyView() {
        // Views are dropped here; a result that arrives later is caught by the null check in
        // showStations.
        infoView = null;
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A running lookup is cancelled and forgotten when the fragment goes for good.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
    }

    @Override
    public CharSequence getTitle() {
        return getText(R.string.tab_surrounding_title);
    }

    /**
     * Builds the list again around the point, or around the device when it is null.
     */
    void setPoint(PointInfo point) {
        this.point = point;
        // The running lookup belongs to the old position, so it is cancelled and dropped before
        // anything else.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        loaded = false;
        // When not resumed nothing starts now; loaded is false, so the next onResume runs locate.
        if (isResumed()) {
            locate();
        }
    }

    private void locate() {
        // A chosen point wins over the device, even when the device has a known position.
        Location location = point != null ? point.getPoint().getCoordinate() : RoutePlanFragment.lastLocation(requireActivity());
        // Nothing is started here, so task stays null and loaded stays false; the next onResume
        // tries again.
        if (location == null) {
            infoView.setText(R.string.surrounding_no_location);
            return;
        }
        infoView.setText(R.string.surrounding_loading);
        // Stored before executing so that onResume and setPoint see a lookup in progress.
        task = new StationsTask();
        AsyncTaskExecutor.executeTask(task, location);
    }

    private void showStations() {
        // The result can come after onDestroyView; the data is kept and shown by the next
        // onCreateView.
        if (infoView == null) {
            return;
        }
        infoView.setText(stations.isEmpty() ? R.string.surrounding_no_stations : R.string.surrounding_stations);
        listView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The stations around the position, handed to the fragment.
     */
    private final class StationsTask extends NearbyStationsTask {
        @Override
        protected void onPostExecute(List<Station> result) {
            // Cleared first so that a finished task does not block a later lookup from onResume or
            // setPoint.
            task = null;
            loaded = true;
            stations.clear();
            // A null result counts as no stations and shows the no-stations text.
            stations.addAll(ListUtils.emptyIfNull(result));
            showStations();
        }
    }

    /**
     * One row a station: its name, its vehicles, opening hours and phone.
     */
    static final class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationHolder> {
        private final List<Station> stations;

        StationAdapter(List<Station> stations) {
            this.stations = stations;
        }

        @Override
        public StationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_station, parent, false));
        }

        @Override
        public void onBindViewHolder(StationHolder holder, int position) {
            Station station = stations.get(position);
            holder.name.setText(station.getName());
            holder.details.setText(describe(holder.itemView, station));
        }

        @Override
        public int getItemCount() {
            return stations.size();
        }

        /**
         * Joins up to three lines: the count from getVehicleCount with the distinct kind names in
         * first-seen order, the opening-hours text, then the phone. Missing parts are left out, so
         * a station with none of them gets empty details. For example, a count of 3 with vehicles
         * bike, taxi, bike lists the kinds as "bike, taxi" in their localized form.
         */
        private static String describe(View view, Station station) {
            List<String> lines = new ArrayList<>();
            if (station.getVehicleCount() > 0) {
                List<String> kinds = new ArrayList<>();
                for (Vehicle vehicle : station.getVehicles()) {
                    String kind = view.getContext().getString(getVehicleName(vehicle));
                    // Kinds are compared by their localized text, so types that map to the same
                    // string appear once.
                    if (!kinds.contains(kind)) {
                        kinds.add(kind);
                    }
                }
                lines.add(view.getContext().getString(R.string.surrounding_vehicles,
                        station.getVehicleCount(), String.join(", ", kinds)));
            }
            if (!station.getOpeningHours().isEmpty()) {
                lines.add(station.getOpeningHours().getText());
            }
            if (station.hasPhone()) {
                lines.add(view.getContext().getString(R.string.surrounding_phone, station.getPhone()));
            }
            return String.join("\n", lines);
        }

        /**
         * Types 1 to 5 each have their own string; any other value, including 0 or a negative one,
         * falls back to vehicle_other.
         */
        private static int getVehicleName(Vehicle vehicle) {
            switch (vehicle.getType()) {
                case 1:
                    return R.string.vehicle_bike;
                case 2:
                    return R.string.vehicle_taxi;
                case 3:
                    return R.string.vehicle_scooter;
                case 4:
                    return R.string.vehicle_car;
                case 5:
                    return R.string.vehicle_shuttle;
                default:
                    return R.string.vehicle_other;
            }
        }

        static final class StationHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView details;

            StationHolder(View view) {
                super(view);
                name = view.findViewById(R.id.tv_name);
                details = view.findViewById(R.id.tv_details);
            }
        }
    }
}
