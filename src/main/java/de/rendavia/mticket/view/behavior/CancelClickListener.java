/*
 * Clears the revoking flag of its TConnectRevokeBehavior when the dialog's cancel button is
 * pressed, so the next addToJson writes no revoke value.
 */
package de.rendavia.mticket.view.behavior;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final TConnectRevokeBehavior revokeBehavior;

    CancelClickListener(TConnectRevokeBehavior revokeBehavior) {
        this.revokeBehavior = revokeBehavior;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        revokeBehavior.revoking = false;
    }
}
