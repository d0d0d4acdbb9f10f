/*
 * Lets the user pick one or more places by typing a query. Saved database locations and given
 * candidates are filtered locally, and queries of three or more characters trigger a delayed
 * remote search. Text changes go through updateSearchState, which sets mode and searchState,
 * schedules SearchRunnable and calls filterCandidates to fill filteredItems, the list the adapter
 * shows. LocationSearchTask loads database entries in the background and hands them to
 * setDatabaseLocations, and SearchResponseListener stores and shows server results. Taps add to
 * selectedLocations and deliver them as a result, closing the screen once enough are chosen; long
 * taps on database rows offer deletion.
 */
package de.rendavia.mticket.fragment.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.StringHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.request.location.LocationListRequest;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.view.NavigationController;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationFragment extends BaseFragment implements LocationListener,
        TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LocationResultReceiver
{
    /**
     * Intent extra key under which the selected locations are delivered with each result.
     */
    public static final String ARG_LOCATION = LocationFragment.class.getName() + ".LOCATION";
    /**
     * mode for local search of {@link #databaseLocations}.
     */
    static final int MODE_LOCAL = 0;
    /**
     * mode for remote search based on {@link #searchCall}.
     */
    static final int MODE_REMOTE = 2;
    /**
     * mode for remote search is not started yet.
     */
    static final int MODE_REMOTE_UNSTARTED = 1;
    /**
     * Argument keys. ARG_SELECTION and SAVED_SELECTION share a string, but one is read from the
     * arguments and the other from the saved state bundle.
     */
    private static final String ARG_URL = LocationFragment.class.getName() + ".URL";
    private static final String ARG_VALUE = LocationFragment.class.getName() + ".VALUE";
    private static final String ARG_SELECTION = LocationFragment.class.getName() + ".SELECTION";
    private static final String ARG_TITLE = LocationFragment.class.getName() + ".TITLE";
    private static final String ARG_LOCAL_CANDIDATES = LocationFragment.class.getName() + ".LOCAL_CANDIDATES";
    private static final String ARG_MYLOCATION = LocationFragment.class.getName() + ".MYLOCATION";
    private static final String ARG_TEXT_CHANGED = LocationFragment.class.getName() + ".TEXT_CHANGED";
    private static final String ARG_MODE = LocationFragment.class.getName() + ".MODE";
    private static final String ARG_MAX_SELECTION = LocationFragment.class.getName() + ".MAX_SELECTION";
    private static final String SAVED_SELECTION = LocationFragment.class.getName() + ".SELECTION";
    // locations stored in the database
    List<PlaceLocation> databaseLocations;
    /**
     * current mode. MODE_LOCAL, MODE_REMOTE_UNSTARTED, MODE_REMOTE.
     */
    int mode = MODE_LOCAL;
    /**
     * search mode used to schedule a remote search.
     */
    private int searchState = MODE_LOCAL;
    /**
     * the filtered items based on {@link #databaseLocations} and {@link #candidates}, or on
     * {@link #serverLocations} if {@link #mode} is {@link #MODE_REMOTE}.
     */
    private final ArrayList<PlaceLocation> filteredItems = new ArrayList<>();
    // title shown in the navigation bar and the list header
    private CharSequence title;
    /**
     * Last known device position, passed to the adapter and kept across recreation.
     */
    private Location myLocation;
    /**
     * Kept so that setupNavigation can redraw the progress state.
     */
    private boolean loading;
    /**
     * The remote request in flight. It is non-null while a search runs, which also keeps the
     * progress bar shown in setLoading, and it is set to null by the response listener and on
     * cancel.
     */
    RequestExecutor<List<PlaceLocation>> searchCall;
    /**
     * Base URL from the arguments, extended with format and query parameters in startRemoteSearch.
     */
    private String searchUrl;
    private ListView candidatesList;
    private Toast toast;
    private LocationAdapter locationAdapter;
    private AsyncTask<?, ?, ?> locationTask;
    /**
     * Extra locations matched after the database entries in local mode; they are set from outside
     * or restored from saved state.
     */
    private ArrayList<PlaceLocation> candidates = new ArrayList<>();
    private AsyncTask<PlaceLocation, ?, ?> deleteTask;
    EditText searchEdit;
    /**
     * Last successful server result, shown as it is in remote mode without local filtering.
     */
    List<PlaceLocation> serverLocations;
    /**
     * The current selection. It is final so that the adapter and the dialog listeners all work on
     * the same list.
     */
    final ArrayList<PlaceLocation> selectedLocations;
    /**
     * One instance is reused so that removeCallbacks can cancel a pending search before a new one
     * is posted.
     */
    private Runnable searchRunnable = new SearchRunnable(this);
    /**
     * Stays false until the user edits the text, so getQueryText returns an empty query before
     * that. The preset value is set before the watcher is added and does not flip it.
     */
    private boolean textChanged = false;
    /**
     * Defaults to one, which closes the screen on the first tap.
     */
    private int maxSelection = 1;
    /**
     * Number of leading rows in filteredItems that came from the database; only those rows take a
     * long click for deletion.
     */
    private int databaseMatchCount = 0;

    public LocationFragment() {
        myLocation = null;
        selectedLocations = new ArrayList<>();
    }

    /**
     * Stores the query arguments in the fragment's arguments bundle so they survive recreation.
     * The given selection is copied in onCreate only on first creation.
     */
    public LocationFragment(String url, String value,
                            ArrayList<PlaceLocation> selectedLocations, CharSequence title) {
        this.myLocation = null;
        this.selectedLocations = new ArrayList<>();
        Bundle params = new Bundle();
        params.putString(ARG_URL, url);
        params.putString(ARG_VALUE, value);
        params.putParcelableArrayList(ARG_SELECTION, selectedLocations);
        params.putCharSequence(ARG_TITLE, title);
        setArguments(params);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Shows the progress bar while a search is running or loading is set,
     * hides it otherwise.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (isAdded()) {
            if (searchCall != null || loading) {
                mProgressbarHorizontal.setVisibility(View.VISIBLE);
            } else {
                mProgressbarHorizontal.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces the saved list and refilters only in local mode; in remote mode the server list
     * stays on screen.
     */
    public void setDatabaseLocations(List<PlaceLocation> databaseLocations) {
        this.databaseLocations = databaseLocations;
        if (mode == MODE_LOCAL) {
            // recalculate
            filterCandidates();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchUrl = getArguments().getString(ARG_URL);
        // Any earlier load is cancelled before a new one starts, and the result arrives through
        // setDatabaseLocations.
        if (locationTask != null) {
            locationTask.cancel(true);
        }
        // Without a context no load starts and databaseLocations stays null, which appendMatches
        // treats as empty.
        if (getContext() != null) {
            locationTask = new LocationSearchTask(this, getContext().getApplicationContext()).execute();
        }
        title = getArguments().getCharSequence(ARG_TITLE);
        // An empty title falls back to the default headline.
        if (StringHelper.isEmpty(title)) {
            title = getText(R.string.headline_location);
        }
        // On first creation the selection comes from the arguments. After recreation all state,
        // including mode and maxSelection, comes from the saved bundle instead.
        if (savedInstanceState == null) {
            ArrayList<PlaceLocation> preSelection = getArguments().getParcelableArrayList(
                    ARG_SELECTION);
            if (preSelection != null) {
                selectedLocations.clear();
                selectedLocations.addAll(preSelection);
            }
        } else {
            candidates = savedInstanceState
                    .getParcelableArrayList(ARG_LOCAL_CANDIDATES);
            myLocation = savedInstanceState.getParcelable(ARG_MYLOCATION);
            textChanged = savedInstanceState.getBoolean(ARG_TEXT_CHANGED);
            mode = savedInstanceState.getInt(ARG_MODE);
            maxSelection = savedInstanceState.getInt(ARG_MAX_SELECTION);
            ArrayList<PlaceLocation> preSelection = savedInstanceState.getParcelableArrayList(
                    SAVED_SELECTION);
            selectedLocations.clear();
            selectedLocations.addAll(preSelection);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.tickeos_fragment_location, container, false);
        mProgressbarHorizontal = rootView.findViewById(
                R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(
                R.id.progressbar_text);
        searchEdit = rootView.findViewById(R.id.tickeos_edt_narrow);
        candidatesList = rootView.findViewById(R.id.tickeos_list_candidates);
        candidatesList.setEmptyView(rootView.findViewById(R.id.tickeos_empty_view));

        ArrayList<PlaceLocation> selected = selectedLocations;
        // With single selection the adapter gets a fresh empty list, so no row is drawn as
        // selected even if selectedLocations holds an entry.
        if (maxSelection <= 1) {
            // if selection isn't needed, no need also to make such visual selection
            selected = new ArrayList<>();
        }
        locationAdapter = new LocationAdapter(getActivity(), R.layout.tickeos_row_location, filteredItems, selected);
        locationAdapter.setLocation(myLocation);
        locationAdapter.setListView(candidatesList);
        locationAdapter.setHeaderTitle(title);
        candidatesList.setAdapter(locationAdapter);
        candidatesList.setOnItemClickListener(this);
        candidatesList.setOnItemLongClickListener(this);
        final String value = getArguments().getString(ARG_VALUE);
        // The preset text is set before the watcher is added, so it does not count as a change and
        // filtering starts with an empty query.
        if (value != null) {
            searchEdit.setText(value);
        }
        searchEdit.addTextChangedListener(this);
        // Builds the first list from the current state.
        updateSearchState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // A running remote search is cancelled and cleared before the fragment goes away.
        if (searchCall != null) {
            searchCall.cancel(true);
            searchCall = null;
            mProgressbarHorizontal.setVisibility(View.INVISIBLE);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // cleanup all pending search taks:
        searchEdit.removeCallbacks(searchRunnable);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Object obj = locationAdapter.getItem(position);
        if (!(obj instanceof PlaceLocation)) {
            // not a location row
            return;
        }
        PlaceLocation location = (PlaceLocation) obj;
        // Tapping a selected row asks whether to remove it instead of selecting it again.
        if (locationAdapter.isSelected(position)) {
            // ask to remove an already selected location
            new AlertDialog.Builder(
                    getContext())
                    .setTitle(R.string.tickeos_location_remove_title)
                    .setMessage(
                            getString(R.string.tickeos_location_remove_msg,
                                    location.getCompleteName()))
                    .setPositiveButton(
                            R.string.dialog_delete,
                            new RemoveLocationClickListener(this, location))
                    .setNeutralButton(R.string.dialog_cancel,
                            null).show();
            return;
        } else {
            // With maxSelection 1 the old choice is cleared and the screen finishes at once. With
            // maxSelection 3 and two already chosen, the limit check passes (2 < 3) and done
            // becomes 3 >= 3, so the third tap finishes. With one chosen, done is 2 >= 3, which is
            // false.
            boolean done = maxSelection == 1;

            if (done) {
                // we need only one selection, so unselect previous one
                selectedLocations.clear();
            } else {
                // The limit is checked before duplicates, so a tap at the limit shows the toast
                // even for a location that is already chosen.
                if (selectedLocations.size() >= maxSelection) {
                    // Cancelling the previous toast keeps repeated taps from queueing up messages.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getContext(), getString(
                            R.string.tickeos_locationcount_max_reached,
                            String.valueOf(maxSelection)), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // add it to selection
                if (selectedLocations.contains(location)) {
                    return;
                }
                done = selectedLocations.size() + 1 >= maxSelection;
            }
            selectedLocations.add(location);
            Intent result = new Intent();
            result.putExtra(ARG_LOCATION, selectedLocations);
            // RESULT_OK marks a finished selection; RESULT_FIRST_USER reports an intermediate one
            // while the screen stays open.
            deliverResult(done ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, result);
            if (done) {
                // Leaving the screen and hiding the keyboard happen only once the selection is
                // complete.
                getFragmentManager().popBackStack();
                InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            } else {
                locationAdapter.notifyDataSetChanged();
                // still more to be selected, return to this screen
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // filterCandidates places database matches first, so positions below databaseMatchCount
        // are saved entries. In remote mode the count is 0 and long clicks are not consumed.
        if (position < databaseMatchCount) {
            // only on database entry
            PlaceLocation location = (PlaceLocation) parent
                    .getItemAtPosition(position);
            showDeleteDialog(location);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored for the saved state and passed to the adapter if the view exists.
        myLocation = location;
        if (locationAdapter != null) {
            locationAdapter.setLocation(location);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit marks the text as changed, so getQueryText starts returning the real text.
        textChanged = true;
        updateSearchState();
    }

    @Override
    public void onPause() {
        // Stops the adapter's tracking and removes the position updates registered in onResume.
        locationAdapter.stopLocationTracking();
        final LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        UiHelper.hideKeyboard(searchEdit);
        // select the search text
        Handler handler = new Handler();
        // Posted so that the selection runs after resume returns. The whole query is then
        // selected, and the next keystroke replaces it.
        handler.post(new SelectTextRunnable(this));
        // Posts the delayed remote search again if the current state already calls for one.
        scheduleSearch();
        // The preference defaults to true when it is unset.
        final boolean locationEnabled = SharedPrefs.getBoolean(getActivity(),
                MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true);
        locationAdapter.setGeolocationEnabled(locationEnabled);
        locationAdapter.refresh();

        // Position updates are requested only if the backend supports location search, either fine
        // or coarse permission is granted, and the preference is on.
        if (BackendRegistry.getActiveBackend().supportsLocationSearch()
                && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && locationEnabled) {
            LocationManager locationManager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);
            Criteria myCriteria = new Criteria();
            myCriteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
            try {
                // Asks for updates at most every 10000 ms with no minimum distance. The null
                // looper makes callbacks run on the calling thread, here the main thread.
                locationManager.requestLocationUpdates(10000L, 0.0F, myCriteria, this, null);
            } catch (IllegalArgumentException e) {
                // A failed registration is only logged, and the screen works on without position
                // updates.
                LogCat.stackTrace("LocationFragment",
                        "registerMyLocationListener", e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves exactly what onCreate restores when savedInstanceState is not null.
        outState.putParcelableArrayList(ARG_LOCAL_CANDIDATES, candidates);
        outState.putParcelable(ARG_MYLOCATION, myLocation);
        outState.putBoolean(ARG_TEXT_CHANGED, textChanged);
        outState.putInt(ARG_MODE, mode);
        outState.putInt(ARG_MAX_SELECTION, maxSelection);
        outState.putParcelableArrayList(SAVED_SELECTION, selectedLocations);
    }

    @Override
    protected void setupNavigation() {
        NavigationController navCon = getNavigationController();
        navCon.reset();
        navCon.setTitle(title);
        // Redraws the progress state from the stored loading flag.
        updateProgressBar(loading, "");
    }

    private void updateSearchState() {
        // The running request is cancelled first, so each edit discards a stale search.
        if (searchCall != null) {
            searchCall.cancel(true);
            searchCall = null;
            mProgressbarHorizontal.setVisibility(View.INVISIBLE);
        }
        CharSequence sequence = getQueryText();
        // With no view yet, or the view gone, there is nothing to filter or schedule.
        if (sequence == null) {
            return;
        }
        final int length = sequence.length();
        // Example: "" gives local mode and no request. "Be" after server results sets mode and
        // searchState to MODE_REMOTE_UNSTARTED and leaves the shown list untouched. "Ber" sets
        // searchState to MODE_REMOTE and schedules a request while mode stays as it is, so a local
        // list keeps filtering until the response arrives.
        if (length <= 0) {
            mode = MODE_LOCAL;
            // omit request
            searchState = MODE_LOCAL;
        } else if (length >= 3) {
            searchState = MODE_REMOTE;
        } else if (mode == MODE_REMOTE) {
            mode = searchState = MODE_REMOTE_UNSTARTED;
        } else {
            searchState = mode;
        }
        scheduleSearch();
        filterCandidates();
    }

    /**
     * Update the view of the page.
     */
    final void filterCandidates() {
        CharSequence sequence = getQueryText();
        if (sequence == null) {
            return;
        }
        // In MODE_REMOTE_UNSTARTED nothing is rebuilt, so the list keeps what it showed last.
        switch (mode) {
            case MODE_LOCAL: {
                String query = sequence.toString();
                ArrayList<PlaceLocation> filtered = filteredItems;
                filtered.clear();
                // Database matches go first, and their count is recorded before the candidates are
                // appended; the long-click check relies on this order.
                appendMatches(filtered, query, databaseLocations);
                databaseMatchCount = filtered.size();
                appendMatches(filtered, query, candidates);
                locationAdapter.updateCounts(databaseMatchCount, filtered.size());
                locationAdapter.notifyDataSetChanged();
            }
            break;

            case MODE_REMOTE: {
                String query = sequence.toString();
                showServerResults();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Shows the server list unfiltered; setting databaseMatchCount to 0 turns off long-click
     * deletion for these rows.
     */
    final void showServerResults() {
        ArrayList<PlaceLocation> filtered = filteredItems;
        filtered.clear();
        databaseMatchCount = 0;
        if (serverLocations != null) {
            filtered.addAll(serverLocations);
        }
        locationAdapter.updateCounts(Integer.MAX_VALUE, -1);
        locationAdapter.notifyDataSetChanged();
    }

    private void scheduleSearch() {
        // Each call removes the pending search and, in the remote state, posts it again 500 ms
        // later. Typing "Berl" quickly therefore sends one request, for the final text.
        searchEdit.removeCallbacks(searchRunnable);

        // restart the delayed remote search
        if (searchState == MODE_REMOTE) {
            searchEdit.postDelayed(searchRunnable, 500);
        }
    }

    /**
     * Scroll list view to the adapter's scroll target.
     */
    static void scrollToTop(LocationFragment fragment) {
        // Scrolls smoothly so that the adapter's target row sits at the top edge.
        fragment.candidatesList.smoothScrollToPositionFromTop(
                fragment.locationAdapter.getScrollTarget(), 0);
    }

    /**
     * Returns the search text.
     *
     * @return the searching text. It is {@code null} if the view isn't created
     * or destroyed. An empty string is returned until the text has been changed.
     */
    private CharSequence getQueryText() {
        if (searchEdit != null) {
            if (!textChanged) {
                return "";
            } else {
                return searchEdit.getText().toString();
            }
        } else {
            return null;
        }
    }

    static void refreshAdapter(LocationFragment fragment) {
        fragment.locationAdapter.notifyDataSetChanged();
    }

    private void showDeleteDialog(final PlaceLocation location) {
        final AlertDialog.Builder removeDialog = new AlertDialog.Builder(
                mActivity);
        removeDialog.setTitle(R.string.dialog_location_delete_title);
        removeDialog
                .setMessage(getString(
                        R.string.dialog_location_delete_message,
                        location.getCompleteName()));
        removeDialog.setNeutralButton(R.string.dialog_cancel,
                null);
        // The confirm button runs DeleteLocationClickListener, which deletes the entry and
        // refilters.
        removeDialog.setPositiveButton(R.string.dialog_delete,
                new DeleteLocationClickListener(this, location));
        removeDialog.show();
    }

    static void startDeleteTask(LocationFragment fragment, PlaceLocation selectedLocation) {
        // A delete that is still running is cancelled before the next one starts; without a
        // context no delete starts.
        if (fragment.deleteTask != null) {
            fragment.deleteTask.cancel(true);
        }
        if (fragment.getContext() != null) {
            fragment.deleteTask = new DeleteLocationTask(fragment.getContext().getApplicationContext()).execute(
                    selectedLocation);
        }
    }

    public void setCandidates(ArrayList<PlaceLocation> candidates) {
        // Only stores the list; it takes effect the next time filterCandidates runs.
        this.candidates = candidates;
    }

    public void setMyLocation(Location myLocation) {
        this.myLocation = myLocation;
        if (locationAdapter != null) {
            locationAdapter.setLocation(myLocation);
        }
    }

    public void setMaxSelection(int maxSelection) {
        // Read when the view is created and on each tap, so the adapter's selection display
        // follows the value set before onCreateView.
        this.maxSelection = maxSelection;
    }

    static void startRemoteSearch(LocationFragment fragment) {
        // Runs only while searchState is MODE_REMOTE; otherwise it logs the state and returns
        // without a request.
        if (fragment.searchState != MODE_REMOTE) {
            LogCat.e("LocationFragment", new StringBuilder("update: invalid mode: ")
                    .append(fragment.searchState).toString());
            return;
        } else {
            CharSequence sequence = fragment.getQueryText();
            if (sequence == null) {
                return;
            }
            final String string = sequence.toString();
            LocationListRequest req;
            try {
                // Example: the query "Köln Hbf" gives searchUrl?format=json&q=K%C3%B6ln+Hbf. A
                // malformed URL or an encoding failure prints the trace and sends nothing.
                req = new LocationListRequest(fragment.getActivity(), new URL(fragment.searchUrl
                        + "?format=json" + "&q="
                        + URLEncoder.encode(string, "UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            fragment.mProgressbarHorizontal.setVisibility(View.VISIBLE);
            // The listener keeps the query text it was started for.
            fragment.searchCall = new RequestExecutor<>(new SearchResponseListener(fragment, string));
            fragment.searchCall.execute(req);
        }
    }

    /**
     * Append locations of source using query to target.
     */
    private static void appendMatches(final List<PlaceLocation> matches,
                                      String query, final List<PlaceLocation> source) {
        if (source != null && source.size() > 0) {
            // Both the query and the labels are lowercased with German rules, so case does not
            // matter.
            final String lowerQuery = query.toLowerCase(Locale.GERMAN);
            final String[] parts = lowerQuery.split(" ");
            final int size = source.size();
            location_loop:
            for (int i = 0; i < size; i++) {
                PlaceLocation location = source.get(i);
                final String label = location.getCompleteName()
                        .toLowerCase(Locale.GERMAN);
                // A label matches if it contains the whole query, or else every space-separated
                // word of it. For "main hbf" against "frankfurt (main) hbf", the whole phrase is
                // absent but "main" and "hbf" both occur, so it matches. An empty query matches
                // every label.
                if (!label.contains(lowerQuery)) {
                    for (String part : parts) {
                        if (!label.contains(part)) {
                            continue location_loop;
                        }
                    }
                }
                matches.add(location);
            }
        }
    }
}
