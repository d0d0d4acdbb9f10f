/*
 * Receives the result of a cart price request started by SummaryFragment.requestCartPrice. On
 * success it hands the response to applyCartPriceResponse and rebuilds the navigation buttons.
 * onReset cleans up only while the fragment's cartPriceRequest still points to this task, so an
 * older, replaced request cannot hide the progress of a newer one.
 */
package de.rendavia.mticket.buyticket.summary;

import de.rendavia.mticket.fragment.login.GuestLoginFragment;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.session.MobileShopSession;

class CartPriceRequestCallback extends RequestTask<CartPriceResponse> {
    final SummaryFragment fragment;

    CartPriceRequestCallback(SummaryFragment fragment, RequestCallback callback) {
        super(callback);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(CartPriceResponse response) {
        SummaryFragment.applyCartPriceResponse(fragment, response);

        fragment.setupNavigation();
    }

    @Override
    protected void onReset() {
        if (fragment.cartPriceRequest == this) {
            fragment.cartPriceRequest = null;
            fragment.updateProgressBar(false, "");
            ProgressHelper.hide(fragment.getActivity());
            // A session that is not logged in is sent to the guest login screen once the request
            // ends.
            if (!MobileShopSession.isLoggedIn(fragment.getContext())) {
                fragment.getEosFragmentManager().showFragment(new GuestLoginFragment(), null, 0, null, true, "LoginFragment", -1);
            }
            fragment.updateButtonState();
        }
    }
}
