package de.rendavia.mticket.buyticket.summary;

import android.content.DialogInterface;

/**
 * Closes the dialog about removed products and has the summary price the cart again without them.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final SummaryFragment fragment;

    CancelClickListener(SummaryFragment summaryFragment) {
        this.fragment = summaryFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.reloadCartPrice();
    }
}
