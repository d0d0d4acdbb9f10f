/*
 * Single listener for purchase and ticket download events. After a finished purchase it shows a
 * confirmation alert unless the active backend suppresses it, then starts a ticket sync or a
 * template download; when all ticket downloads finish it closes that alert. The alert is built
 * from a weakly held context that setContext replaces, and release unregisters both listeners and
 * dismisses a showing alert.
 */
package de.rendavia.mticket.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import app.galtador.ui.R;

import java.lang.ref.WeakReference;

/**
 * <p>
 * Shows a pop up that a ticket was successfully bought.
 */
public final class PurchaseConfirmationDialog implements TickeosLibraryPurchaseEventListener, TickeosLibraryTicketDownloadEventListener {

    /**
     * Created by the first getInstance call and kept; later calls ignore their context, so callers
     * use setContext to point it at a new one.
     */
    private static PurchaseConfirmationDialog instance;

    private AlertDialog dialog;
    /**
     * Weak so the singleton does not keep an activity alive; get() returns null once the context
     * has been collected.
     */
    private WeakReference<Context> contextRef;

    private PurchaseConfirmationDialog(final Context context) {

        contextRef = new WeakReference<>(context);
    }

    public static PurchaseConfirmationDialog getInstance(final Context context) {

        if (instance == null) {
            instance = new PurchaseConfirmationDialog(context);
        }
        return instance;
    }

    public void setContext(Context context) {

        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final void onPurchaseFinished(boolean successfulCashPayment, boolean isCreditPurchase) {

        if (!BackendRegistry.getActiveBackend().isConfirmationSuppressed()) {
            showConfirmation(successfulCashPayment, isCreditPurchase);
        }

        if (BackendRegistry.getActiveBackend().shouldSyncTickets()) {
            // The active backend alone decides the follow-up: a full ticket sync, or else only the
            // ticket templates are downloaded.
            TickeosLibraryInternal.startTicketSync(contextRef.get(), true, false, true);
        } else {
            TickeosLibrary.downloadTicketTemplates(contextRef.get());
        }
    }

    @Override
    public final void onPurchaseInterrupted() {

        // Runs the same sync as a finished purchase on a syncing backend, but without a
        // confirmation and whatever the backend's sync setting.
        TickeosLibraryInternal.startTicketSync(contextRef.get(), true, false, true);
    }

    @Override
    public final void onAllTicketDownloadsFinished() {

        // Null until showConfirmation has run once.
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public final void onTicketDownloadStarted(final String pTicketId) {
        // ignored - only interested in group download events
    }

    @Override
    public final void onTicketDownloadFinished(final String pTicketId) {
        // ignored - only interested in group download events
    }

    @Override
    public final void onTicketDownloadFailed(final String pTicketId, final int errorCode) {
        // ignored - only interested in group download events
    }

    public final void release() {

        TickeosLibrary.removePurchaseEventListener(this);
        TickeosLibrary.removeTicketDownloadEventListener(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showConfirmation(boolean successCashPayment, boolean isCreditUpdate) {

        Context context = contextRef.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_purchase_Confirmation_title));
        // The credit text is chosen only for a credit purchase without cash success: (false, true)
        // gets it, while (true, true) and (false, false) get the normal message.
        if (!successCashPayment && isCreditUpdate) {
            String text = context.getResources().getString(R.string.dialog_credit_purchase_Confirmation_message);
            builder.setMessage(text);
        } else {
            String text = context.getResources().getString(R.string.dialog_purchase_Confirmation_message);
            builder.setMessage(text);
        }
        builder.setIcon(R.drawable.tickeos_ic_badge_check_mask);
        builder.setPositiveButton("ok", (DialogInterface dialogInterface, int which) -> dialogInterface.dismiss());
        dialog = builder.create();
        // The context must be an Activity or this cast throws; a finishing activity gets no shown
        // dialog, although the dialog field is still replaced.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
