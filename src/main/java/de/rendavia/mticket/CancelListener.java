/*
 * Drops the fragment's pending contact-picker result when the permission dialog is cancelled, so
 * nothing handles it later.
 */
package de.rendavia.mticket;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final BaseFragment parent;

    CancelListener(BaseFragment fragment) {
        parent = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.mContactsResult = null;
    }
}
