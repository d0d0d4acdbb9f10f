/*
 * Runs the journey planner screen around three point slots (start, destination, via) that mirror
 * the three text fields, plus a search time and a departure flag. readFields turns field text into
 * points and applyLocations writes points back into the fields, so every path that changes one
 * point (history tap, my location) reads the fields first, then applies. A search builds a request
 * from the points and hands it to VerificationDialog, whose callbacks write back the resolved
 * points and, once complete, store the route and points as favourites and open the timetable page.
 * Points, time and direction survive recreation through the saved-state bundle.
 */
package app.galtador.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.inputview.PointHistoryListView;
import de.allavan.uptrade.android.galtador.view.inputview.TimetableHistoryListView;

/**
 * The journey planner, the first screen of the app: start, destination and via (typed, from the
 * history or favourites, or "my location"), date and time as departure or arrival; a search
 * resolves the points (asking which station is meant where a name fits several) and opens the
 * timetable. Links (galtador://journeylink.example/search?start=...&amp;dest=...&amp;submit=true)
 * fill the points and may search at once.
 */
public class RoutePlanFragment extends AppFragment implements View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener, PointHistoryListView.PointSelectionListener, TimetableListener,
        VerificationDialog.VerificationListener {

    /**
     * The class-name prefix keeps these keys apart from whatever the superclass writes into the
     * same bundle.
     */
    private static final String POINTS_KEY = RoutePlanFragment.class.getName() + ".POINTS";
    private static final String TIME_KEY = RoutePlanFragment.class.getName() + ".TIME";
    private static final String DEPARTING_KEY = RoutePlanFragment.class.getName() + ".DEPARTING";

    /**
     * Request codes tell the dialog results apart in onActivityResult; both history dialogs share
     * REQUEST_HISTORY.
     */
    private static final int REQUEST_DATETIME = 1;
    private static final int REQUEST_HISTORY = 2;

    /** The fields of start (0), destination (1) and via (2). */
    private static final int[] FIELD_IDS = {R.id.input_start, R.id.input_dest, R.id.input_via};

    /**
     * The points are the model and the fields only show them; fields entries are null while no
     * view exists, which readFields, applyLocations and startSearch check.
     */
    private final RouteOption[] points = new RouteOption[3];
    private final EditText[] fields = new EditText[3];
    /**
     * Zero means no time was chosen: updateDateTime then shows the "now" label, and
     * onActivityResult stores zero when the dialog reports no date set.
     */
    private long time;
    private boolean departing = true;
    /**
     * Index of the last field that gained focus, the slot that "my location" and history taps
     * fill; it stays 0 (start) until some field gains focus.
     */
    private int focused;
    /**
     * Set when a submitting link arrives while the fragment is not resumed; onResume runs the
     * search once and clears it.
     */
    private boolean pendingSearch;

    private Button dateTimeButton;
    private PointHistoryListView pointHistory;
    private TimetableHistoryListView timetableHistory;

    /**
     * The tab opens "timetable", and links to "search".
     */
    public static boolean canHandle(String uri) {
        return "timetable".equals(uri) || "search".equals(uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Null on a first start; otherwise the restored values replace the defaults.
        if (savedInstanceState != null) {
            Parcelable[] saved = savedInstanceState.getParcelableArray(POINTS_KEY);
            if (saved != null) {
                // System.arraycopy checks each element's type at runtime, so the saved entries
                // must be RouteOption instances, as onSaveInstanceState writes them; exactly three
                // are copied.
                System.arraycopy(saved, 0, points, 0, points.length);
            }
            time = savedInstanceState.getLong(TIME_KEY);
            // Falls back to departing when the key is missing, matching the field's default.
            departing = savedInstanceState.getBoolean(DEPARTING_KEY, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_plan, container, false);
        // All three fields report focus so focused follows the slot the user works in.
        for (int i = 0; i < fields.length; i++) {
            fields[i] = view.findViewById(FIELD_IDS[i]);
            fields[i].setOnFocusChangeListener(this);
        }
        // Only the destination field starts a search from the keyboard's action key.
        fields[1].setOnEditorActionListener(this);
        dateTimeButton = view.findViewById(R.id.btn_datetime);
        dateTimeButton.setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        pointHistory = view.findViewById(R.id.history_points);
        pointHistory.setListener(this);
        timetableHistory = view.findViewById(R.id.history_timetables);
        timetableHistory.setListener(this);
        return view;
    }

    /**
     * The points are shown after the fields restored their own saved text (back from the
     * timetable), so a link handled meanwhile is not overwritten by the old text.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        applyLocations();
        // Runs here because dateTimeButton exists only after onCreateView.
        updateDateTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingSearch) {
            // Cleared before searching so a later resume does not search again.
            pendingSearch = false;
            startSearch();
        }
    }

    @Override
    public void onDestroyView() {
        // Typed text is turned into points before the fields are dropped, so it is still there
        // when a new view is created; the nulled fields make later reads and writes skip the gone
        // view.
        readFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i] = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Typed but not yet read text is turned into points so it goes into the bundle.
        readFields();
        outState.putParcelableArray(POINTS_KEY, points);
        outState.putLong(TIME_KEY, time);
        outState.putBoolean(DEPARTING_KEY, departing);
    }

    /**
     * Sets a point (0 start, 1 destination, 2 via); applyLocations shows it.
     */
    public final void setLocation(RouteOption point, int index) {
        // No range check: an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        points[index] = point;
    }

    /**
     * Shows the points in their fields.
     */
    public final void applyLocations() {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                // An empty slot clears its field.
                fields[i].setText((points[i] != null) ? points[i].getDisplayName() : "");
            }
        }
    }

    /**
     * Fills start and destination from a link; "submit=true" searches at once.
     */
    public final void handleUri(Uri uri, String id) {
        // Any id other than "search" (such as the "timetable" tab) leaves the points as they are.
        if (!"search".equals(id)) {
            return;
        }
        RouteOption start = ShortcutIntents.parseStop(uri, "start");
        RouteOption dest = ShortcutIntents.parseStop(uri, "dest");
        setLocation(start, 0);
        setLocation(dest, 1);
        // The via is always cleared so an old via does not carry into the linked journey.
        setLocation(null, 2);
        applyLocations();
        if ("true".equals(uri.getQueryParameter("submit"))) {
            // A fragment not yet resumed defers the search to onResume through pendingSearch.
            if (isResumed()) {
                startSearch();
            } else {
                pendingSearch = true;
            }
        }
    }

    /**
     * A field whose text is not its point's name holds a typed name now.
     */
    private void readFields() {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == null) {
                continue;
            }
            // Example: a field showing "Ulm Hbf" for its point keeps that point; after typing
            // "Ulm" the slot becomes NameOption("Ulm"); an empty or blank field empties the slot.
            String text = fields[i].getText().toString().trim();
            if (text.length() == 0) {
                points[i] = null;
            } else if (points[i] == null || !text.equals(points[i].getDisplayName())) {
                points[i] = new NameOption(text);
            }
        }
    }

    private void startSearch() {
        // Reading the fields first puts just-typed text into the request.
        readFields();
        // A fresh ScheduleResponse serves as the request, carrying all three slots (empty ones as
        // null), time and direction.
        Route request = new ScheduleResponse();
        for (int i = 0; i < points.length; i++) {
            request.setPoint(points[i], i);
        }
        request.setTime(time);
        request.setDeparture(departing);
        if (fields[0] != null) {
            UiUtils.hideKeyboard(getActivity(), fields[0].getWindowToken());
        }
        // The dialog resolves the points; its outcome returns through onVerified, onRoute and
        // onRouteChanged below.
        new VerificationDialog(request, this).show(getParentFragmentManager(), "verification");
    }

    private void updateDateTime() {
        if (dateTimeButton == null) {
            return;
        }
        String label = getString(departing ? R.string.label_departing : R.string.label_arriving);
        // Zero shows the label followed by "now", else the chosen date and time.
        if (time == 0L) {
            dateTimeButton.setText(label + " " + getString(R.string.btn_now));
        } else {
            DateTime dateTime = new DateTime(time);
            dateTimeButton.setText(label + " " + dateTime.formatDate() + " " + dateTime.formatTime());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_search) {
            startSearch();
        } else if (view.getId() == R.id.btn_datetime) {
            // The dialog gets whether a time is set, the time itself, and 1 for departing or 2 for
            // arriving.
            DateTimeDialogFragment dialog = new DateTimeDialogFragment(time != 0L, time, departing ? 1 : 2);
            dialog.setTargetFragment(this, REQUEST_DATETIME);
            dialog.show(getParentFragmentManager(), "datetime");
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        for (int i = 0; i < fields.length; i++) {
            // Only gaining focus moves focused; losing focus leaves it on the last field.
            if (hasFocus && fields[i] == view) {
                focused = i;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Other action ids return false so the keyboard handles them as usual.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            startSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DATETIME && data != null) {
            // When the dialog reports no date set, time falls back to zero whatever dateTimeKey
            // holds; a missing isStartKey keeps the current direction.
            time = data.getBooleanExtra(DateTimeDialogFragment.dateTimeSetKey, false)
                    ? data.getLongExtra(DateTimeDialogFragment.dateTimeKey, 0L) : 0L;
            departing = data.getBooleanExtra(DateTimeDialogFragment.isStartKey, departing);
            updateDateTime();
        } else if (requestCode == REQUEST_HISTORY && resultCode == 2) {
            reloadHistory();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void reloadHistory() {
        // Both lists are set together in onCreateView, so one check covers both.
        if (pointHistory != null) {
            pointHistory.load();
            timetableHistory.load();
        }
    }

    // Options menu: my location
    // -------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.action_my_location, Menu.NONE, R.string.my_location);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_my_location) {
            // Null shows a toast; lastLocation may also have asked for permission.
            Location location = lastLocation(getActivity());
            if (location == null) {
                Toast.makeText(getActivity(), R.string.my_location_unknown, Toast.LENGTH_LONG).show();
            } else {
                // Reading the fields first keeps text typed in the other fields, since
                // applyLocations rewrites all three.
                readFields();
                setLocation(new LocationOption(getString(R.string.my_location),
                        new GeoPoint(location.getLongitude(), location.getLatitude())), focused);
                applyLocations();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The device's last known position; null without permission or position.
     */
    static Location lastLocation(Activity activity) {
        // Only when both permissions are missing is the fine permission requested and null
        // returned; after granting, the user has to pick the menu entry again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            return null;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Of all enabled providers the newest fix wins: a GPS fix from 10:00 loses to a network
        // fix from 10:05.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    // History
    // -------

    @Override
    public void onPointSelected(Point point) {
        // Reading first keeps typed text in the other fields before all three are rewritten.
        readFields();
        setLocation(point.getPoint(), focused);
        applyLocations();
        // After choosing a start while the destination is empty, focus moves on so the next tap
        // fills the destination.
        if (focused == 0 && points[1] == null && fields[1] != null) {
            fields[1].requestFocus();
        }
    }

    @Override
    public boolean onPointLongClick(Point point) {
        FavoritePointDialog dialog = new FavoritePointDialog(point);
        // The dialog's result comes back to onActivityResult under REQUEST_HISTORY.
        dialog.setTargetFragment(this, REQUEST_HISTORY);
        dialog.show(getParentFragmentManager(), "point");
        return true;
    }

    @Override
    public void onTimetableSelected(Timetable timetable) {
        // All three slots, via included, are replaced by the stored route's points before
        // searching again.
        for (int i = 0; i < points.length; i++) {
            setLocation(timetable.getRoute().getPoint(i), i);
        }
        applyLocations();
        startSearch();
    }

    @Override
    public boolean onTimetableLongClick(Timetable timetable) {
        TimetableContextDialog dialog = new TimetableContextDialog(timetable);
        dialog.setTargetFragment(this, REQUEST_HISTORY);
        dialog.show(getParentFragmentManager(), "timetable");
        return true;
    }

    // Verification
    // ------------

    @Override
    public void onVerified(VerificationDialog dialog, boolean cancelled) {
        dialog.dismissOrRetry();
        // An error dialog appears only for a cancelled verification that carries a result, and
        // only while the fragment is attached.
        if (cancelled && dialog.getResult() != null && getActivity() != null) {
            UiUtils.showErrorDialog(getActivity(), dialog.getResult());
        }
    }

    @Override
    public void onRoute(Route route) {
        // Shows the names the verification resolved in place of the typed ones.
        for (int i = 0; i < points.length; i++) {
            setLocation(route.getPoint(i), i);
        }
        applyLocations();
    }

    @Override
    public void onRouteChanged(Route route, Route verified, boolean complete) {
        // Incomplete routes are ignored; only complete ones are stored and opened.
        if (!complete) {
            return;
        }
        onRoute(verified);
        // The route and each of its present points go into the favourite stores, then the lists
        // reload to show them.
        FavoriteTimetableStore.getInstance().add(verified);
        for (int i = 0; i < points.length; i++) {
            if (verified.hasPoint(i)) {
                FavoritePointStore.getInstance().add(verified.getPoint(i));
            }
        }
        reloadHistory();

        // The first schedule view of the verified route is both the page's request and its
        // timetable.
        Route timetable = verified.getScheduleView(0);
        ActionPage page = new ActionPage();
        page.setNavigator(this);
        page.setRequest(timetable);
        page.setTimetable(timetable);
        page.setMode(AppSettings.getInstance().isGraphicalTimetableEnabled() ? 0 : 1);
        page.navigate();
    }
}
