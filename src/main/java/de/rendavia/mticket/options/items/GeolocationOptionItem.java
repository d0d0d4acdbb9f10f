/*
 * Checkbox option that turns the locating of nearby stations on or off. The stored flag and the
 * coarse-location permission together decide the checked state. A tap can end in three ways:
 * switching off stores false; switching on with permission stores true and then checks that a
 * location provider is running; switching on without the permission on Android M and later first
 * opens a dialog asking for it. Both dialogs also log an error event to the tracker with their
 * message text.
 */
package de.rendavia.mticket.options.items;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.product.ProductIntents;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

public class GeolocationOptionItem extends BaseOptionItem {

    private static final String TAG = GeolocationOptionItem.class.getSimpleName();

    /**
     * Set only by update(); true means the flag is stored as true and the permission is granted.
     */
    private boolean mChecked;


    private void checkGpsEnabled() {
        if (!isProviderEnabled()) {
            showGpsDialog();
        }
    }


    private boolean checkLocationPermsission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Either GPS or the network provider is enough; only when both are off does checkGpsEnabled
     * show the dialog.
     */
    private boolean isProviderEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    /**
     * The positive button opens the system location settings from the options fragment, and cancel
     * just dismisses the dialog.
     */
    private void showGpsDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_gps_disabled_title)
                .setMessage(R.string.dialog_gps_disabled_msg)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getOptionFragment().startActivity(ProductIntents.getLocationSettingsIntent());
                    }
                })
                .show();
        TrackingManager.getTracker().trackErrorEvent("global", getContext().getString(
                R.string.dialog_gps_disabled_msg));
    }


    private void showPermissionDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the positive and the neutral button store true before the permission
                // exists. The checkbox still stays unchecked, because update() also requires the
                // granted permission.
                boolean confirmationShown = which != DialogInterface.BUTTON_NEGATIVE;
                if (confirmationShown) {
                    SharedPrefs.saveString(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION,
                            String.valueOf(true));
                }
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getOptionFragment().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        // The neutral button opens this app's system settings page, where the user
                        // can grant the permission by hand.
                        Intent launchIntent = ProductIntents.createAppSettingsIntent(getContext());
                        getContext().startActivity(launchIntent);
                        break;
                }
            }
        };
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.tickeos_title_need_permission_location)
                .setMessage(R.string.tickeos_msg_permission_required_findlocationstation)
                .setNegativeButton(R.string.dialog_cancel,
                        listener)
                .setNeutralButton(R.string.dialog_settings,
                        listener)
                .setPositiveButton(R.string.dialog_set, listener)
                .show();

        TrackingManager.getTracker().trackErrorEvent("global", getContext().getString(
                R.string.tickeos_msg_permission_required_findlocationstation));

    }


    @Override
    public int getCheckboxState() {
        return mChecked ? CHECK_CHECKED : CHECK_UNCHECKED;
    }


    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return backend.supportsGeolocation();
    }


    @Override
    public void onAction(BaseOptionFragment optionsFragment) {
        if (mChecked) {
            SharedPrefs.saveString(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION,
                    String.valueOf(false));
            optionsFragment.refreshListItemGroup(this);
        } else {
            // Below Android M, permissions are granted at install, so the dialog is skipped and
            // the flag is stored straight away.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !checkLocationPermsission()) {
                showPermissionDialog();
            } else {
                SharedPrefs.saveString(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION,
                        String.valueOf(true));
                optionsFragment.refreshListItemGroup(this);
                // The provider check runs after saving, so the option stays on even when the user
                // then cancels the provider dialog.
                checkGpsEnabled();
            }
        }
    }


    @Override
    public void update() {
        // Example: a stored true with the permission denied yields false, so the box shows
        // unchecked until the permission is granted; an unset flag counts as true.
        mChecked = SharedPrefs.getBoolean(getContext(),
                MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true) && checkLocationPermsission();
    }

}
