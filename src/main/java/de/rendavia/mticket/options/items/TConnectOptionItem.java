/*
 * Option item that opens the T-Connect list screen. It requires backend support for both T-Connect
 * and user login. A tap pushes a TConnectListFragment, with no tag, through the host
 * TickeosActivity's fragment manager, and any other host activity makes it throw
 * IllegalStateException.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.fragment.tconnect.TConnectListFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopAuthType;

public class TConnectOptionItem extends BaseOptionItem {

    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return backend.supportsTConnect() && backend.supportsUserLogin();
    }


    @Override
    public boolean isVisible(MobileShopAuthType type) {
        // Only USER_PASSWORD and AUTHORIZATION show this item, so a user with TCONNECT auth does
        // not see it.
        return type == MobileShopAuthType.USER_PASSWORD || type == MobileShopAuthType.AUTHORIZATION;
    }


    @Override
    public void onAction(BaseOptionFragment optionsFragment) {
        if (optionsFragment.getActivity() instanceof TickeosActivity) {
            TickeosActivity act = (TickeosActivity) optionsFragment.getActivity();
            TConnectListFragment fragment = new TConnectListFragment();
            act.getEosFragmentManager().showFragment(fragment, null, 0, null, true, null, -1);
        } else {
            throw new IllegalStateException("couldn't perform action without TickeosActivity");
        }
    }
}
