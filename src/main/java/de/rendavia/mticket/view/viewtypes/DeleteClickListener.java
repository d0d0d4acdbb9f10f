/*
 * Dialog button handler that removes the owning field's image, marks the value changed and redraws
 * the default preview.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {

    private final ProfileImageViewType owner;

    DeleteClickListener(ProfileImageViewType owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.clearImage();
    }
}
