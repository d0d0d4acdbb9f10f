/*
 * Handles the success dialog's neutral button by popping the back stack; this is skipped when the
 * fragment's getFragmentManager returns null, as happens once it is detached.
 */
package de.rendavia.mticket.fragment.password;

import android.content.DialogInterface;

class SaveDoneClickListener implements DialogInterface.OnClickListener {
    final PasswordSaveCallback owner;

    SaveDoneClickListener(PasswordSaveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // leave the fragment after successful dialog click
        if (owner.fragment.getFragmentManager() != null) {
            owner.fragment.getFragmentManager().popBackStack();
        }
    }
}
