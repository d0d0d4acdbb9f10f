package de.rendavia.mticket.buyticket.summary;

import android.content.DialogInterface;

/**
 * Closes the dialog before telling the summary fragment that cancel was chosen.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final SummaryFragment fragment;

    CancelClickListener(SummaryFragment summaryFragment) {
        this.fragment = summaryFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.onCancelClicked();
    }
}
