/*
 * Option item that opens the customer credit screen. It is offered when the backend supports
 * customer credit, and it is shown only while a credential login exists, whatever auth type is
 * passed in. A tap pushes a new CustomerCreditFragment through the host TickeosActivity's fragment
 * manager, with the options fragment as its target.
 */
package de.rendavia.mticket.options.items;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.fragment.customercredit.CustomerCreditFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;

public class CustomerCreditOptionItem extends BaseOptionItem {

    public final static int REQUEST_CODE_INFO_CHILD = 2;


    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return backend.supportsCustomerCredit();
    }


    @Override
    public boolean isVisible(MobileShopAuthType type) {
        return MobileShopSession.hasCredentialLogin(getContext());
    }


    @Override
    public void onAction(BaseOptionFragment optionsFragment) {
        if (optionsFragment.getActivity() instanceof TickeosActivity) {
            TickeosActivity act = (TickeosActivity) optionsFragment.getActivity();
            Fragment fragment = new CustomerCreditFragment();

            // Request code 2 lets the credit screen send its result back to the options fragment.
            fragment.setTargetFragment(optionsFragment, REQUEST_CODE_INFO_CHILD);

            act.getEosFragmentManager().showFragment(
                    fragment, null, 0, null, true, "CustomerCreditFragment", -1);
        } else {
            throw new IllegalStateException("couldn't perform Action without TickeosActivity");
        }
    }
}
