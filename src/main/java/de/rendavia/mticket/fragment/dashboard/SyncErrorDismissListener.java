/*
 * Positive button of the blocking sync error dialog. It resets the fragment's syncErrorShown flag,
 * then closes the dialog.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.content.DialogInterface;

class SyncErrorDismissListener implements DialogInterface.OnClickListener {
    final DashboardFragment fragment;

    SyncErrorDismissListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.syncErrorShown = false;
        dialog.dismiss();
    }
}
