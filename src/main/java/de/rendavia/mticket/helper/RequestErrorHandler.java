/*
 * Turns the purchase flow's login failures into a blocking error dialog. A status of UNAUTHORIZED
 * or NO_USER_LOGGED_IN marks the shared cart context's login as not accepted and shows an error
 * dialog that can't be cancelled, whose button pops the navigator's back stack. It also sends a
 * tracking error event, and handle returns true. Any other status, or null, returns false at once
 * with nothing changed, so the caller shows its own error.
 */
package de.rendavia.mticket.helper;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.FragmentNavigator;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

/**
 * Handles the errors of the purchase flow's requests (cart price, login for the purchase) that
 * concern the purchase itself: when the server no longer accepts the login the purchase was made
 * with (401, or no user logged in), the cart's login is no longer taken as accepted, the error is
 * shown, and its button leaves the screen. Every other error is left to the caller.
 */
public class RequestErrorHandler {

    private final Context context;
    private final FragmentNavigator navigator;
    private final CartContextProvider cartContextProvider;

    public RequestErrorHandler(Context context, FragmentNavigator navigator, CartContextProvider cartContextProvider) {
        this.context = context;
        this.navigator = navigator;
        this.cartContextProvider = cartContextProvider;
    }

    /**
     * @return true if the error was handled here, false if the caller has to handle it
     */
    public boolean handle(HttpResponseStatus status) {
        // Only the two login codes go on; a null status or any other code returns false with no
        // side effects.
        if (status == null
                || (status.getStatusCode() != HttpResponseStatus.UNAUTHORIZED
                && status.getStatusCode() != HttpResponseStatus.NO_USER_LOGGED_IN)) {
            return false;
        }
        // Cleared before the dialog appears, so the cart's login state is already reset while the
        // dialog is up.
        cartContextProvider.getCartContext().setLoginAccepted(false);
        ErrorDialogs.buildErrorDialog(context, status)
                .setCancelable(false)
                .setNeutralButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog can't be cancelled, so this button is the only way out: it
                        // closes the dialog, then leaves the screen through the navigator.
                        dialog.dismiss();
                        navigator.popBackStack();
                    }
                })
                .show();
        // Tracked under the category "global" with the text of the error message built for this
        // status.
        TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(context, status, null).toString());
        return true;
    }
}
