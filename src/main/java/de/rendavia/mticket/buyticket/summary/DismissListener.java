/*
 * Dialog button listener that only dismisses its own dialog.
 */
package de.rendavia.mticket.buyticket.summary;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    DismissListener(SummaryFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
