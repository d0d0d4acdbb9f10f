/*
 * Carries the chosen image URI into the dialog's click, so the positive button can hand it back to
 * the owner and then ask the host for the permission.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Positive button of the storage rationale dialog. It keeps the URI for the onResume retry and
 * asks the host for READ_EXTERNAL_STORAGE.
 */
class StoragePermissionDialogListener implements DialogInterface.OnClickListener {

    private final ProfileImageViewType owner;
    private final Uri uri;

    StoragePermissionDialogListener(ProfileImageViewType owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The URI is stored before the request, so it is already on the owner when the permission
        // result arrives.
        owner.selectedUri = uri;
        owner.getHost()
                .notifyFieldPermissionRequired("android.permission.READ_EXTERNAL_STORAGE");
    }
}
