/*
 * Dialog click listener that does nothing. The dialog's own button handling still closes the
 * dialog, and the fragment passed in is not kept.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener(ProductFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
