/*
 * Handles the three buttons of the geolocation dialog shown by
 * LocationViewType.showPermissionDialog. Each press stores the geolocation opt-in, which is false
 * only for Cancel. The Settings button opens the app settings. The positive button either asks the
 * host for the location permission (rationale dialog) or restarts requestLocation as a call made
 * after the dialog (opt-in dialog), depending on the flag it was built with.
 */
package de.rendavia.mticket.view.viewtypes;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import de.rendavia.mticket.buyticket.product.ProductIntents;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

class PermissionDialogListener implements DialogInterface.OnClickListener
{
    final LocationViewType owner;
    final boolean requestPermissionFlag;

    PermissionDialogListener(LocationViewType owner, boolean requestPermission)
    {
        this.owner = owner;
        this.requestPermissionFlag = requestPermission;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Both positive and Settings count as enabling, and the value is stored as the string
        // "true" or "false".
        boolean enable = (which != DialogInterface.BUTTON_NEGATIVE);
        SharedPrefs.saveString(owner.getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, "" + enable);
        switch (which)
        {
            case DialogInterface.BUTTON_NEUTRAL:
                Intent toPermission = ProductIntents.createAppSettingsIntent(owner.getContext());
                // Request code 0 matches neither branch of LocationViewType.onActivityResult.
                owner.startActivityForResult(toPermission, 0);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (!requestPermissionFlag)
                {
                    owner.getHost().notifyFieldPermissionRequired(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                else
                {
                    // The preference was already saved above, so requestLocation goes straight on
                    // to locating.
                    owner.requestLocation(true);
                }
                break;
        }
    }
}
