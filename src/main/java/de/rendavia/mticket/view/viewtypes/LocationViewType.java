/*
 * Drives a form field whose value is one or more places, chosen by the user or filled in from the
 * device position. requestLocation checks the preference, the backend flag, the geo_url param and
 * the permission, may show a dialog, then takes a last-known fix and asks for a single update.
 * Each fix goes through handleLocationUpdate into a place query whose LocationResponseCallback
 * sets the value and candidates. state (0 idle, 1 locating) drives the progress bar and blocks a
 * second lookup. stopLocationUpdates, run on pause and 30 s after each request, cancels the
 * listener and the query. Picks go to an external picker or a LocationFragment, and results come
 * back through onActivityResult.
 */
package de.rendavia.mticket.view.viewtypes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.FragmentNavigator;
import de.rendavia.mticket.MobileShopLocation;
import de.rendavia.mticket.TickeosLibraryBaseProduct;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.UrlUtils;
import de.rendavia.mticket.fragment.debug.invocation.DebugGsonProvider;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.peer.invocation.InvocationRecord;
import de.rendavia.mticket.request.location.LocationQueryRequest;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.validator.NegatedValidator;
import de.rendavia.mticket.view.validator.Validator;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationViewType extends FieldViewType implements LocationListener
{
    private static final String THIS = "ViewTypeLocation";

    /**
     * The query that handleLocationUpdate is running; a new query cancels the previous one, and so
     * does stopLocationUpdates.
     */
    private AsyncTask<?, ?, ?> locationTask;
    /**
     * Stays null until createViewHolder runs, which is why setState checks it.
     */
    private View progressBar;
    /**
     * The field's value. Null or empty means nothing is chosen, and it is what addToJson and the
     * validators read.
     */
    private List<PlaceLocation> locations;
    /**
     * Set from a geolocation result; while it is non-null, requestLocation returns before locating
     * again.
     */
    private List<PlaceLocation> preselectedLocations = null;
    /**
     * Set when a permission prompt was started. It is saved in the bundle and passed back into
     * requestLocation on resume and view creation, so the return from the prompt counts as after
     * the dialog and does not prompt again.
     */
    private boolean requestPermission = false;
    /**
     * 0 means idle and 1 means locating; only 1 shows the progress bar.
     */
    private int state = 0;
    /**
     * The most recent fix, which is handed to the LocationFragment when it opens.
     */
    private Location lastLocation = null;

    public LocationViewType(FormField formField)
    {
        super(formField);
        // Must run before the count validator is added, so the lookup finds only the inherited
        // validators.
        setupLocationValidator();
        getValidators().add(new LocationCountValidator(this));
    }

    private void setupLocationValidator()
    {
        // If a NegatedValidator is present, its message is replaced with the location text;
        // without one, nothing changes.
        int index = getValidators().indexOfType(NegatedValidator.class);
        if (index >= 0)
        {
            getValidators().get(index).setMessage(getContext().getString(R.string.validator_location));
        }
    }

    /**
     * One instance is shared, so every requestLocation posts the same runnable.
     */
    private Runnable timeoutRunnable = new TimeoutRunnable(this);

    /**
     * Shuts down every running lookup. removeUpdates is only called when fine or coarse permission
     * is granted. The running query is cancelled, and state goes back to 0, which hides the
     * progress bar.
     */
    final void stopLocationUpdates()
    {
        PackageManager pm = getContext().getPackageManager();
        String pkg = getContext().getPackageName();
        boolean gps = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pkg) == PackageManager.PERMISSION_GRANTED;
        boolean net = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pkg) == PackageManager.PERMISSION_GRANTED;
        if (gps || net)
        {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(this);
        }

        if (locationTask != null)
        {
            locationTask.cancel(true);
            locationTask = null;
        }

        setState(0);
    }

    @Override
    public void saveState(Bundle outState)
    {
        // Only the permission flag and the value are kept; state, lastLocation and
        // preselectedLocations start fresh after a restore.
        outState.putBoolean(getStateKey(LocationViewType.class, "REQ_PERMISSION"), requestPermission);
        if (locations != null)
        {
            // putParcelableArrayList needs an ArrayList, so the list is copied into one.
            ArrayList<PlaceLocation> parcel = new ArrayList<>(locations);
            outState.putParcelableArrayList(getStateKey(LocationViewType.class, "LOCATIONS"), parcel);
        }
    }

    @Override
    public void onPause()
    {
        stopLocationUpdates();
    }

    @Override
    public void setValue(String json)
    {
        // Null and "{}" both mean no value. In that case locations and the text stay as they are,
        // and only the state is reapplied.
        List<PlaceLocation> lp = null;
        if ((json != null) && !json.equals("{}"))
        {
            JsonParser parser = new JsonParser();
            try
            {
                JsonElement e = parser.parse(json);
                // If parsing fails, lp stays null, which clears the value and the text below.
                lp = parseLocations(e);
            }
            catch (JsonParseException ex)
            {
                LogCat.stackTrace(THIS, ex);
            }
            this.locations = lp;
            updateValue(locationsToText(locations), true);
        }
        // Reapplies the current state so the progress bar visibility is worked out again.
        setState(state);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Passing the saved flag makes a return from the permission prompt behave like a call made
        // after the dialog.
        requestLocation(requestPermission);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        lastLocation = location;

        LocationFragment lf = findLocationFragment("LOCATION");
        if (lf != null)
        {
            lf.setMyLocation(location);
        }

        // A listener fix is always treated as quick, so its result fills in the value and ends the
        // loading state.
        handleLocationUpdate(location, true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    /**
     * Checks the number of places against the field params "min" and "max", each only when it is a
     * JSON primitive. With min 1 and no locations, size is 0, 0 < 1 fails, and the message shows
     * "0". With max 3 and four places, the max check fails with "4".
     */
    private class LocationCountValidator extends Validator
    {
        public LocationCountValidator(FieldViewType fieldViewType)
        {
            super(fieldViewType, null);
        }

        @Override
        public boolean check(FieldViewType fieldViewType, boolean showMessage)
        {
            int size = (LocationViewType.this.locations == null) ? 0 : LocationViewType.this.locations.size();
            JsonElement min = LocationViewType.this.getProductField().getParams().get("min");
            if ((min instanceof JsonPrimitive) && size < min.getAsInt())
            {
                setMessage(LocationViewType.this.getContext().getString(R.string.tickeos_validator_locationcount_min, String.valueOf(size)));
                return false;
            }
            JsonElement max = LocationViewType.this.getProductField().getParams().get("max");
            if ((max instanceof JsonPrimitive) && size > max.getAsInt())
            {
                setMessage(LocationViewType.this.getContext().getString(R.string.tickeos_validator_locationcount_max, String.valueOf(size)));
                return false;
            }
            return true;
        }
    }

    /**
     * startedAfterPermissionDialog is true when the caller comes back from a permission prompt or
     * opt-in dialog; in that case no new prompt is started.
     */
    final void requestLocation(boolean startedAfterPermissionDialog)
    {
        // Geolocation is off or not available.
        if (!SharedPrefs.getBoolean(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true) || !BackendRegistry.getActiveBackend().isGeolocationEnabled() || !this.getProductField().getParams().has("geo_url"))
        {
            // Stop any possibly running location updates.
            stopLocationUpdates();
            return;
        }

        // Already locating or locations are preselected. Do nothing.
        if (state != 0 || preselectedLocations != null)
        {
            return;
        }

        // The denied path must not go on, because the last-known and update calls below need the
        // permission.
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            granted = false;
            // Only the first attempt prompts. Setting requestPermission makes the next resume call
            // this again with true.
            if (!startedAfterPermissionDialog)
            {
                requestPermission = true;
                // If there should be a rationale for the permission, show it.
                if (getHost().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    // false adds a Settings button to the rationale dialog, and its positive
                    // button asks the host to request the permission.
                    showPermissionDialog(false);
                }
                else
                {
                    getHost().notifyFieldPermissionRequired(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        }

        // If we have no permission, we handle it here
        if (!granted)
        {
            stopLocationUpdates();
            return;
        }

        // On API 23 and later, a user who has never stored the geolocation preference is asked to
        // opt in before the first lookup.
        boolean showPD = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !SharedPrefs.contains(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION);
        // After returning from a prompt, the opt-in is stored as true instead of showing the
        // dialog again.
        if (showPD && startedAfterPermissionDialog)
        {
            // The user has already answered the dialog: store geolocation as enabled instead of asking again.
            SharedPrefs.saveString(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, String.valueOf(Boolean.TRUE));
            showPD = false;
        }
        if (showPD)
        {
            // true leaves out the Settings button, and the positive button calls back into
            // requestLocation(true).
            showPermissionDialog(true);
            return;
        }

        // Clears any earlier listener and query and resets state to 0 before starting a new
        // lookup.
        stopLocationUpdates();

        PackageManager pm = getContext().getPackageManager();
        String pkg = getContext().getPackageName();
        boolean gps = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pkg) == PackageManager.PERMISSION_GRANTED;
        boolean net = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pkg) == PackageManager.PERMISSION_GRANTED;
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Last-known fixes are tried in this order: GPS if fine permission is granted, then the
        // network provider, then the passive provider. The first non-null fix wins.
        Location quickLocation = gps ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (quickLocation == null && (gps || net))
        {
            quickLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (quickLocation == null && gps)
        {
            quickLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        Criteria criteria = new Criteria();
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
        boolean updateRequested = false;

        // getProviders with enabledOnly true already filters the providers, and each one is
        // checked again with isProviderEnabled.
        boolean anyProviderEnabled = false;
        List<String> providers = locationManager.getProviders(criteria, true);
        if (providers != null)
        {
            for (String p : providers)
            {
                if (locationManager.isProviderEnabled(p))
                {
                    anyProviderEnabled = true;
                    break;
                }
            }
        }

        if (anyProviderEnabled)
        {
            try
            {
                // A null Looper delivers the callback on the calling thread. If this throws,
                // updateRequested stays false and state stays 0.
                locationManager.requestSingleUpdate(criteria, this, null);
                updateRequested = true;
                setState(1);
            }
            catch (IllegalArgumentException e)
            {
                LogCat.stackTrace(THIS, "requestLocation", e);
            }
        }

        if (quickLocation != null)
        {
            // If a fresh update is pending, quick is false, so the stale fix only supplies
            // candidates and the loading state stays on until the real fix arrives. If no update
            // was requested, quick is true and the stale fix sets the value.
            handleLocationUpdate(quickLocation, !updateRequested);
        }

        // Posted even when no update was requested; after 30 000 ms stopLocationUpdates runs and
        // cancels whatever is still running.
        getFormField().postDelayed(timeoutRunnable, 30000);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField productField)
    {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_default, getFormField(), false);
        BaseViewHolder holder = new TextInputViewHolder(v);
        holder.setLabelText(productField.getLabel());
        progressBar = holder.getContainer().findViewById(R.id.tickeos_progressbar);
        // The progress bar only exists from here on, so the current state is applied to it before
        // a lookup is started.
        setState(state);
        requestLocation(requestPermission);
        return holder;
    }

    /**
     * Each state change also sets the progress bar: it is visible only for state 1 on an editable
     * field.
     */
    public void setState(int state)
    {
        this.state = state;
        if (progressBar != null)
        {
            progressBar.setVisibility((state == 1 && !isReadOnly()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        // Bundle.getBoolean gives false if the key is missing, and locations is only replaced when
        // a saved list exists.
        requestPermission = savedInstanceState.getBoolean(getStateKey(LocationViewType.class, "REQ_PERMISSION"));
        ArrayList<PlaceLocation> locationBundle = savedInstanceState.getParcelableArrayList(getStateKey(LocationViewType.class, "LOCATIONS"));
        if (locationBundle != null)
        {
            locations = locationBundle;
        }
    }

    @Override
    public void onItemClicked(BaseViewHolder holder)
    {
        boolean handled = false;

        // If a LocationPicker is active and it can handle the intent we create
        // one and start it. If it fails we go to the "normal" path of showing the
        // location fragment.
        if (BackendRegistry.getActiveBackend().isLocationPickerEnabled())
        {
            // The picker is looked up by an action name built from the backend identifier; a null
            // intent means no picker, and the fragment path is used.
            Intent intent = TickeosLibraryInternal.getBundleIntent("de.rendavia.mticket.TickeosLibrary.LOCATIONPICKER." + BackendRegistry.getActiveBackend().getIdentifier());
            if (intent != null)
            {
                Intent startIntent = new Intent(intent);
                startIntent.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendRegistry.getActiveBackend().getIdentifier());
                if ((locations != null) && (locations.size() > 0))
                {
                    // Only the first place is passed to the picker as its start value.
                    startIntent.putExtra("de.rendavia.mticket.TickeosLibrary.LOCATION", new MobileShopLocation(locations.get(0)));
                }
                try
                {
                    // Request code 11 routes the picker's answer to the second branch of
                    // onActivityResult.
                    this.startActivityForResult(startIntent, 11);
                    handled = true;
                }
                catch (ActivityNotFoundException anf)
                {
                    LogCat.stackTrace(THIS, anf);
                }
            }
        }

        if (!handled)
        {
            String defaultValue = null;
            if ((locations != null) && (locations.size() > 0))
            {
                // The fragment's default text is the name of the last place, which for a single
                // value is also the first.
                defaultValue = locations.get(locations.size() - 1).getCompleteName();
            }
            ArrayList<PlaceLocation> candidates = (locations != null) ? new ArrayList<PlaceLocation>(locations) : null;

            // Without an autocomplete_url param, the fragment gets an empty URL.
            LocationFragment lf = new LocationFragment(getProductField().getParams().has("autocomplete_url") ? UrlUtils.prepareUrl(getProductField().getParams().get("autocomplete_url").getAsString()) : "", defaultValue, candidates, getProductField().getLabel());
            // Only fields of type "via" pass a selection limit, taken from the "max" param when it
            // is a primitive.
            if ("via".equals(getProductField().getType()))
            {
                JsonElement max = this.getProductField().getParams().get("max");
                if (max instanceof JsonPrimitive)
                {
                    lf.setMaxSelection(max.getAsInt());
                }
            }
            lf.setLoading(state == 1);
            lf.setMyLocation(lastLocation);
            // Request code 10 is the code onActivityResult expects back from this fragment.
            lf.setTargetFragment(getHost(), 10);

            if (preselectedLocations != null)
            {
                // When a geolocation result exists, setCandidates is called with it after
                // construction.
                ArrayList<PlaceLocation> candidates2 = new ArrayList<>(preselectedLocations);
                lf.setCandidates(candidates2);
            }
            this.showFragment(lf, "LocationFragment");
        }
    }

    /**
     * Builds the tag "field:<formId>/<name>/<type>/<tag>". For form 3, field "from" of type
     * "location" and tag "LOCATION", that gives "field:3/from/location/LOCATION". Returns null
     * when there is no host or navigator, and the result is cast without a check.
     */
    private <T extends Fragment> T findLocationFragment(String tag)
    {
        BaseFragment fragment = getHost();
        if (fragment == null)
        {
            return null;
        }
        FragmentNavigator manager = fragment.getEosFragmentManager();
        if (manager == null)
        {
            return null;
        }
        return (T) manager.findFragmentByTag("field:" + getFormId() + "/" + getProductField().getName() + "/" + getProductField().getType() + "/" + tag);
    }

    @Override
    public void addToJson(JsonObject json, boolean isRequest, boolean createUrl)
    {
        // With no places, nothing is written to the request JSON.
        if ((locations != null) && (locations.size() > 0))
        {
            // A field named "via" writes the whole list as an array; any other name writes only
            // the first place as an object.
            if (getProductField().getName().equals("via"))
            {
                putValue(json, GsonProvider.getGson().toJsonTree(locations));
            }
            else
            {
                putValue(json, GsonProvider.getGson().toJsonTree(locations.get(0)));
            }
        }
    }

    /**
     * Unlike setLocations, this does not reapply the state, and the text is set before the list is
     * stored.
     */
    public void setLocationsFromJson(JsonElement element)
    {
        List<PlaceLocation> list = parseLocations(element);

        updateValue(locationsToText(list), true);
        locations = list;
    }

    /**
     * Joins the full names with newlines, so [A, B] becomes "A\nB". Null or empty input gives null
     * rather than an empty string.
     */
    private String locationsToText(List<PlaceLocation> list)
    {
        StringBuilder sb;
        if ((list == null) || (list.size() <= 0))
        {
            return null;
        }
        sb = new StringBuilder();
        int j = 0;
        for (PlaceLocation p : list)
        {
            if (j > 0)
            {
                sb.append("\n");
            }
            sb.append(p.getCompleteName());
            j++;
        }
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 10)
        {
            // Accepts RESULT_OK (-1) or 1 from the LocationFragment; any other code leaves the
            // value as it is.
            if (resultCode == Activity.RESULT_OK || resultCode == 1)
            {
                setLocations(data.getParcelableArrayListExtra(LocationFragment.ARG_LOCATION));
            }
        }
        else if (requestCode == 11)
        {
            MobileShopLocation msloc = null;
            Throwable error = null;
            try
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // A RESULT_OK without a location extra clears the value, while a cancel keeps
                    // it.
                    msloc = data.getParcelableExtra("de.rendavia.mticket.TickeosLibrary.LOCATION");
                    if (msloc != null)
                    {
                        setLocations(Collections.singletonList(TickeosLibraryBaseProduct.convertMobileShopLocationToBaseLocation(msloc)));
                    }
                    else
                    {
                        this.setLocations(null);
                    }
                }
            }
            catch (Throwable e)
            {
                // The error is captured for the report and then rethrown, so the failure still
                // reaches the caller.
                error = e;
                throw e;
            }
            finally
            {
                // Report the location picker result as a peer invocation.
                boolean success = (resultCode == Activity.RESULT_OK);
                JsonObject productData = new JsonObject();
                productData.add("productData", DebugGsonProvider.getGson().toJsonTree(msloc));
                InvocationRecord invocation = new InvocationRecord(4, "locationPicker", productData, new JsonPrimitive(success), error);
                TickeosLibraryInternal.executeInvocation(getContext(), invocation);
            }
        }
    }

    /**
     * Passing null clears the value; the text is rebuilt from the list and the state is applied
     * again.
     */
    public void setLocations(List<PlaceLocation> cur)
    {
        locations = cur;
        updateValue(locationsToText(locations), true);
        setState(state);
    }

    private void handleLocationUpdate(Location location, boolean quick)
    {
        lastLocation = location;
        LocationFragment lf = findLocationFragment("LOCATION");
        if (lf != null)
        {
            lf.setMyLocation(location);
        }
        // The loading state is set before the checks, so every early return below must set it back
        // to 0.
        setState(1);

        if (!getProductField().getParams().has("geo_url"))
        {
            LogCat.e(THIS, "handleMyLocationUpdate: geo_url == null");
            setState(0);
            return;
        }

        LocationQueryRequest locRequest;
        try
        {
            locRequest = LocationQueryRequest.createLocationRequest(getContext(), getProductField().getParams().has("geo_url") ? UrlUtils.prepareUrl(getProductField().getParams().get("geo_url").getAsString()) : "", location);
        }
        catch (Exception e)
        {
            LogCat.stackTrace(THIS, "handleMyLocationUpdate", e);
            setState(0);
            return;
        }

        // The callback gets the fix so that it can order the returned places against it.
        RequestExecutor.ResultListener<List<PlaceLocation>> callback = new LocationResponseCallback(this, quick, location);
        if (locationTask != null)
        {
            // Cancels the earlier query so that only the latest fix's request is kept in
            // locationTask.
            locationTask.cancel(true);
            locationTask = null;
        }

        RequestExecutor<List<PlaceLocation>> executor = new RequestExecutor<>(callback);
        locationTask = executor;
        executor.execute(locRequest);
    }

    /**
     * moreButtons false adds the Settings button. The same flag tells the listener whether its
     * positive button starts locating or asks the host for the permission.
     */
    private void showPermissionDialog(boolean moreButtons)
    {
        PermissionDialogListener listener = new PermissionDialogListener(this, moreButtons);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.tickeos_title_permission_required_findlocationstation)
                .setMessage(R.string.tickeos_msg_permission_required_findlocationstation)
                .setNegativeButton(R.string.dialog_cancel, listener)
                .setPositiveButton(R.string.dialog_set, listener);
        if (!moreButtons)
        {
            dialogBuilder.setNeutralButton(R.string.dialog_settings, listener);
        }
        dialogBuilder.show();
    }

    @Override
    public boolean isValid(boolean showMessage)
    {
        // Any validator failure makes the field invalid, also when no location is set.
        if (!super.isValid(showMessage))
        {
            return false;
        }
        return true;
    }

    /**
     * Tries a single object first and falls back to a list. A JSON object becomes a one-element
     * list. An array fails the first step with a JsonParseException and is then read through
     * PlaceLocation.LIST_TYPE. A JSON null gives null, and if both steps fail the result is logged
     * and null is returned.
     */
    public List<PlaceLocation> parseLocations(JsonElement element)
    {
        List<PlaceLocation> result;
        try
        {
            PlaceLocation place = GsonProvider.getGson().fromJson(element, PlaceLocation.class);
            if (place != null)
            {
                result = Collections.singletonList(place);
            }
            else
            {
                result = null;
            }
        }
        catch (JsonParseException e1)
        {
            try
            {
                result = GsonProvider.getGson().fromJson(element, PlaceLocation.LIST_TYPE);
            }
            catch (JsonParseException e2)
            {
                LogCat.stackTrace(THIS, e2);
                result = null;
            }
        }
        return result;
    }

    /**
     * Called from LocationResponseCallback. The list is always stored, but it is only pushed into
     * an open LocationFragment when the field has an autocomplete_url; there it replaces the
     * candidates and stops the fragment's loading indicator.
     */
    static void applyPreselectedLocations(LocationViewType viewType, List<PlaceLocation> newPreselectedLocations)
    {
        viewType.preselectedLocations = newPreselectedLocations;
        if (viewType.getProductField().getParams().has("autocomplete_url"))
        {
            LocationFragment lf = viewType.findLocationFragment("LOCATION");
            if (lf != null)
            {
                ArrayList<PlaceLocation> candidates = new ArrayList<>(newPreselectedLocations);
                lf.setCandidates(candidates);
                lf.setLoading(false);
            }
        }
    }
}
