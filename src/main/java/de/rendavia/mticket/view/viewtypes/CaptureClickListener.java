/*
 * Dialog button handler that starts a camera capture on the owning profile image field, whatever
 * button index is passed.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

class CaptureClickListener implements DialogInterface.OnClickListener {

    private final ProfileImageViewType owner;

    CaptureClickListener(ProfileImageViewType owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.launchCamera();
    }
}
