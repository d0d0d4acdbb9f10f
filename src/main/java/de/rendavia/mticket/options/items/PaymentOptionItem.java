/*
 * Option item that opens the list of payment methods. It needs backend payment support and is
 * shown for the USER_PASSWORD, AUTHORIZATION and TCONNECT auth types only. A tap builds a
 * PaymentListFragment with its flag set to true and pushes it onto the host TickeosActivity's
 * fragment manager under the tag PaymentListFragment.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopAuthType;

public class PaymentOptionItem extends BaseOptionItem {

    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return backend.supportsPayment();
    }


    @Override
    public boolean isVisible(MobileShopAuthType type) {
        return type == MobileShopAuthType.USER_PASSWORD || type == MobileShopAuthType.AUTHORIZATION
                || type == MobileShopAuthType.TCONNECT;
    }


    @Override
    public void onAction(BaseOptionFragment optionsFragment) {
        if (optionsFragment.getActivity() instanceof TickeosActivity) {
            TickeosActivity act = (TickeosActivity) optionsFragment.getActivity();

            final boolean showIfNoLsMarkt = true;
            PaymentListFragment fragment = new PaymentListFragment(showIfNoLsMarkt);
            act.getEosFragmentManager().showFragment(
                    fragment, null, 0, null, true, "PaymentListFragment", -1);
        } else {
            // Any host activity other than TickeosActivity makes the tap throw instead of showing
            // the screen.
            throw new IllegalStateException("couldn't perform action without TickeosActivity!");
        }
    }
}
