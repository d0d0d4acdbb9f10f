/*
 * Drops the fragment's pending contact-picker result when the user declines the permission dialog,
 * ending the contacts flow without data.
 */
package de.rendavia.mticket;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {
    final BaseFragment parent;

    NegativeButtonListener(BaseFragment fragment) {
        parent = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.mContactsResult = null;
    }
}
