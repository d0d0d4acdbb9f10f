/*
 * Handles the discard button of the unsaved changes dialog by popping the fragment manager back
 * stack, which leaves the password screen without saving.
 */
package de.rendavia.mticket.fragment.password;

import android.content.DialogInterface;

class SaveCancelListener implements DialogInterface.OnClickListener {
    final PasswordChangeFragment fragment;

    SaveCancelListener(PasswordChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // leave the fragment on discard
        fragment.getFragmentManager().popBackStack();
    }
}
