/*
 * Callback for the buy request fired by BuyConfirmLoginFragment. A successful BuyResponse goes to
 * the fragment's handleProductBuyInfo together with the stored buy request. onResponse sends
 * status 401 to a wrong-confirmation dialog with a tracked error and any other status to the
 * fragment's PurchaseErrorHandler, and after either branch it resets the confirmed purchase state.
 * onReset takes the login form out of its busy state and hides the progress dialog.
 */
package de.rendavia.mticket.fragment.login.purchase;

import app.galtador.ui.R;
import app.galtador.ui.ResponseWrapper;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.TrackingManager;

class BuyRequestHandler extends RequestTask<BuyResponse> {

    final BuyConfirmLoginFragment fragment;

    BuyRequestHandler(BuyConfirmLoginFragment fragment, RequestCallback errorListener) {
        super(errorListener);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(BuyResponse data) {
        fragment.handleProductBuyInfo(fragment.buyRequest, data);
    }

    @Override
    protected void handleError(BaseHttpResponse response) {
        // nothing to do here
    }

    @Override
    protected void onResponse(ResponseWrapper response) {
        HttpResponseStatus status = response.getResponse().getStatus();
        // 401 is the HTTP unauthorized status, shown here as wrong confirmation credentials rather
        // than passed to the error handler.
        if (status.getStatusCode() == 401) {
            CharSequence title = fragment.getActivity().getText(R.string.error_wrong_confirm_auth_title);
            CharSequence msg = fragment.getActivity().getText(R.string.error_wrong_confirm_auth);
            ErrorDialogs.createBaseBuilder(fragment.getActivity()).setTitle(title).setMessage(msg).show();
            TrackingManager.getTracker().trackErrorEvent("global", msg.toString());
        } else {
            fragment.errorHandler.handleError(status, fragment.buyRequest);
        }

        MobileShopSession.resetConfirmedPurchase(fragment.mActivity, true);
    }

    @Override
    protected void onReset() {
        LogCat.i("PurchaseConfirmationLoginFragment", "doCleanup()");
        // Turns off the login progress state, the progress bar and the progress dialog together,
        // so the form can be used again.
        fragment.onPostLogin();
        fragment.updateProgressBar(false, "");
        ProgressHelper.hide(fragment.getActivity());
    }

}
