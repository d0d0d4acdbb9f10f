/*
 * Dialog button handler that asks the system for an app to pick any image type and routes its
 * result back to the owning field.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import app.galtador.ui.R;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.tracking.TrackingManager;

class PickClickListener implements DialogInterface.OnClickListener {

    private final ProfileImageViewType owner;

    PickClickListener(ProfileImageViewType owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent pickImage = new Intent(Intent.ACTION_PICK);
        pickImage.setType("image/*");
        try {
            // Request code 11 is the one the owner's onActivityResult treats as an image pick and
            // loads from the returned URI.
            owner.startActivityForResult(pickImage, 11);
        } catch (ActivityNotFoundException e) {
            ErrorDialogs.createBaseBuilder(owner.getContext())
                    .setMessage(R.string.tickeos_msg_image_pick_activity_not_found)
                    .show();
            TrackingManager.getTracker().trackErrorEvent("global",
                    owner.getContext().getString(R.string.tickeos_msg_image_pick_activity_not_found));
        }
    }
}
