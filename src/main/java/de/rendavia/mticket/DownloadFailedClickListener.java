/*
 * Keeps a context and one purchase id from construction, and on a click hands them to the internal
 * ticket download starter.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.internal.TickeosLibraryInternal;

/**
 * Starts the ticket download for the given purchase id when the dialog button is clicked
 */
class DownloadFailedClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String purchaseId;

    DownloadFailedClickListener(Context context, String purchaseId) {
        this.context = context;
        this.purchaseId = purchaseId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button this is attached to starts the download,
        // and the single id is wrapped because the starter takes a list.
        final ArrayList<String> purchaseIds = ListUtils.asArrayList(new String[]{purchaseId});
        TickeosLibraryInternal.startTicketDownload(context, purchaseIds);
    }
}
