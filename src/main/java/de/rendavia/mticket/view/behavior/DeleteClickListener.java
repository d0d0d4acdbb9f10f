package de.rendavia.mticket.view.behavior;

import android.content.DialogInterface;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

/**
 * Positive button of the revoke confirmation.
 */
class DeleteClickListener implements DialogInterface.OnClickListener {

    final TConnectRevokeBehavior revokeBehavior;
    final FieldViewType viewType;

    DeleteClickListener(TConnectRevokeBehavior revokeBehavior, FieldViewType viewType) {
        this.revokeBehavior = revokeBehavior;
        this.viewType = viewType;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // The flag is set before the field action runs, so a addToJson call made during that
        // action already writes "revoke".
        revokeBehavior.revoking = true;
        viewType.getFormField().performFieldAction("tconnect_revoke", viewType);
    }
}
