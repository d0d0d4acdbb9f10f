/*
 * Opens the app settings screen from the contacts-permission dialog so the user can grant access
 * there.
 */
package de.rendavia.mticket;

import android.content.DialogInterface;

import de.rendavia.mticket.buyticket.product.ProductIntents;

class PermissionSettingsListener implements DialogInterface.OnClickListener {
    final BaseFragment parent;

    PermissionSettingsListener(BaseFragment fragment) {
        parent = fragment;
    }

    /**
     * On return, BaseFragment's settings branch re-checks READ_CONTACTS and only then handles the
     * pending contact-picker result.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 23: request code for returning from the permission settings
        parent.startActivityForResult(ProductIntents.createAppSettingsIntent(parent.getContext()), 23);
    }
}
