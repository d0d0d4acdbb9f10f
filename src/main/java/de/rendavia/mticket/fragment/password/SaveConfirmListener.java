/*
 * Handles the save button of the unsaved changes dialog: it dismisses the dialog, clears the
 * current focus, and then runs the same save as the toolbar button.
 */
package de.rendavia.mticket.fragment.password;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

/**
 * Pressed on popup button: Save changes.
 */
class SaveConfirmListener implements DialogInterface.OnClickListener {
    final PasswordChangeFragment fragment;

    SaveConfirmListener(PasswordChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // clear current focus
        Activity activity = fragment.getActivity();
        // These steps match PasswordChangeFragment.onClick, which also clears focus before it
        // saves.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        fragment.saveChanges();
    }
}
