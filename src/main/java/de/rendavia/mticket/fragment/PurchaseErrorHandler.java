/*
 * Decides how a failed purchase continues. Status codes 1, 3 and 500, or any error once a retry
 * has begun, open a non-cancelable retry-or-cancel dialog; other codes go to the callbacks as
 * unhandled errors. A retry click enters retryPurchase, which waits until the backend's retry
 * interval after the purchase timestamp has passed, calling the retry callback at once or posting
 * a RetryRunnable for the rest.
 */
package de.rendavia.mticket.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.TrackingManager;
import app.galtador.ui.R;

/**
 * Class for handling purchase retries of timeouts
 */

public class PurchaseErrorHandler {
    final PurchaseCallbacks listener;
    final CartContextProvider cartHolder;
    private AlertDialog dialog;
    private final Context context;

    /**
     * Set by the first retry and never reset here, so afterwards every error shows the retry
     * dialog whatever its status.
     */
    private boolean retrying = false;

    public PurchaseErrorHandler(Context context, CartContextProvider cartHolder, PurchaseCallbacks listener) {
        this.context = context;
        this.cartHolder = cartHolder;
        this.listener = listener;
    }

    public void handleError(HttpResponseStatus status, BuyRequestData purchase) {
        if (listener != null) {
            listener.onStartingErrorHandling();
        }

        // only these status codes offer a retry of the purchase
        if ((status.getStatusCode() == 1
                || status.getStatusCode() == 3
                || status.getStatusCode() == 500)
                || retrying) {
            showTimeoutDialog(purchase);
        } else if (listener != null) {
            listener.onUnhandledError(status);
        }
    }

    private void showTimeoutDialog(BuyRequestData purchase) {
        String title = context.getString(R.string.error_network_unreachable_title);
        String buyTimeoutString = context.getString(R.string.error_network_buy_timeout);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(buyTimeoutString);
        builder.setPositiveButton(R.string.error_network_buy_timeout_retry,
                new RetryClickListener(this, purchase)
        );
        builder.setNegativeButton(R.string.error_network_buy_timeout_cancel,
                new CancelClickListener(this)
        );
        // Not cancelable, so the dialog closes only through its retry or cancel button.
        builder.setCancelable(false);
        dialog = builder.show();

        TrackingManager.getTracker().trackErrorEvent("global", buyTimeoutString);
    }


    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    static void retryPurchase(PurchaseErrorHandler outerClass, BuyRequestData purchase) {
        LogCat.i("PurchaseErrorHandler", "retryPurchase()");
        outerClass.retrying = true;
        // Here listener must be non-null, unlike in handleError, which checks it.
        outerClass.listener.onPrePurchaseRetry();
        long purchaseTimestamp = purchase.getTimestamp();
        MobileShopSession.setConfirmedPurchase(outerClass.context, false);

        // Example: purchase at 10000 ms, wait 5000 ms, click at 12000 ms; 12000 is not past 15000,
        // so the retry is posted with delay 3000 ms, while a click at 16000 ms retries at once.
        if (System.currentTimeMillis() > purchaseTimestamp + BackendRegistry.getActiveBackend().getRetryWaitMillis()) {
            outerClass.listener.onExecutePurchaseRetry(outerClass.cartHolder, purchase);
        } else {
            long delay = purchaseTimestamp + BackendRegistry.getActiveBackend().getRetryWaitMillis() - System.currentTimeMillis();
            Handler handler = new Handler();
            handler.postDelayed(new RetryRunnable(outerClass, purchase), delay);
        }
    }

}
