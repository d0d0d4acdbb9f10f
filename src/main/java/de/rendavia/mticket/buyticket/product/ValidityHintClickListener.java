/*
 * Dialog button handler that saves false, as the string "false", under SHOW_VALIDITY_HINT in
 * shared preferences.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

class ValidityHintClickListener implements DialogInterface.OnClickListener {
    final ProductFragment fragment;

    ValidityHintClickListener(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A detached fragment has no activity, so nothing is stored and the hint setting stays
        // unchanged.
        if (fragment.getActivity() != null) {
            SharedPrefs.saveString(fragment.getActivity().getApplicationContext(),
                    MobileShopPrefKey.SHOW_VALIDITY_HINT, String.valueOf(false));
        }
    }
}
