/*
 * Checkbox option for fingerprint confirmation of the logged-in user. update() loads the stored
 * flag into mChecked, and an unset flag counts as true. When the box is checked, a tap stores
 * false and refreshes the item's group. When it is unchecked, a tap hands enabling over to the
 * options fragment. It is shown only to logged-in users with USER_PASSWORD or AUTHORIZATION auth.
 */
package de.rendavia.mticket.options.items;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

public class FingerprintOptionItem extends BaseOptionItem {

    private boolean mChecked;


    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        // From Android P on, the biometric permission is checked; below that, the older
        // fingerprint permission is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                permissionState = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_BIOMETRIC);
            } else {
                permissionState = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT);
            }
            if (permissionState == PackageManager.PERMISSION_GRANTED && backend.supportsBiometricLogin()) {
                getContext();
            }
        }
        // the option is never offered, whatever the checks above yield
        return false;
    }


    @Override
    public boolean isVisible(MobileShopAuthType type) {
        return MobileShopSession.isLoggedIn(getContext()) && (type == MobileShopAuthType.USER_PASSWORD || type == MobileShopAuthType.AUTHORIZATION);
    }


    @Override
    public void onAction(BaseOptionFragment optionsFragment) {
        // mChecked is only as fresh as the last update() call, so update() must run before taps
        // are handled.
        if (mChecked) {
            SharedPrefs.saveString(getContext(),
                    MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, String.valueOf(false));
            optionsFragment.refreshListItemGroup(this);
        } else {
            optionsFragment.enableFingerprint();
        }
    }


    @Override
    public int getCheckboxState() {
        return mChecked ? CHECK_CHECKED : CHECK_UNCHECKED;
    }


    @Override
    public void update() {
        mChecked = SharedPrefs.getBoolean(
                getContext(), MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true);
    }

}
