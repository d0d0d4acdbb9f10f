/*
 * Closes the dialog whose button was clicked; the constructor argument is not kept.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(DateNumberFieldViewType dateNumberFieldViewType) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
