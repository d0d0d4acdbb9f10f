/*
 * Handles an unauthorized answer to a buy request made by BaseCartFragment. For user-password or
 * authorization sessions it clears the confirmed-purchase flag and shows the 401 error dialog,
 * whose button reopens login confirmation through LoginRetryDialogListener. That listener reads
 * this object's fields. Any other session that is not anonymous is logged out and only sees the
 * dialog. Both paths send the same error message to tracking.
 */
package de.rendavia.mticket;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;
import app.galtador.ui.AuthenticationHandler;

class AuthErrorCallback implements AuthenticationHandler {
    /**
     * Package-private so that LoginRetryDialogListener can rebuild the purchase from the same
     * fragment, context and body.
     */
    final BaseCartFragment cartFragment;
    final CartContextProvider cartContext;
    final BuyRequestData buyRequestBody;

    AuthErrorCallback(BaseCartFragment cartFragment, CartContextProvider cartContext, BuyRequestData buyRequestBody) {
        this.cartFragment = cartFragment;
        this.cartContext = cartContext;
        this.buyRequestBody = buyRequestBody;
    }
    @Override
    public void onUnauthorized() {
        MobileShopAuthType authType = MobileShopSession.getAuthType(cartFragment.getContext());
        if (authType == MobileShopAuthType.USER_PASSWORD || authType == MobileShopAuthType.AUTHORIZATION) {
            // Clearing the flag makes executeBuyRequest require login confirmation again on the
            // next attempt with this body.
            MobileShopSession.setConfirmedPurchase(cartFragment.getActivity(), false);
            AlertDialog.Builder builder = ErrorDialogs.buildErrorDialog(cartFragment.getActivity(), new HttpResponseStatus(401));
            builder.setNeutralButton(R.string.dialog_set, new LoginRetryDialogListener(this));
            builder.create().show();
            TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(cartFragment.getActivity(), new HttpResponseStatus(401), null).toString());
        } else {
            // The session type is read again here, from the activity rather than the fragment
            // context; anonymous sessions skip the logout request.
            if (MobileShopSession.getAuthType(cartFragment.getActivity()) != MobileShopAuthType.ANONYMOUS) {
                MobileShopSession.sendLogoutRequest(cartFragment.getActivity());
            }
            ErrorDialogs.buildErrorDialog(cartFragment.getActivity(), new HttpResponseStatus(401)).show();
            TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(cartFragment.getActivity(), new HttpResponseStatus(401), null).toString());
        }
    }
}
