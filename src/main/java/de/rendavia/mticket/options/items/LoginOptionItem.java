/*
 * Option item whose title and info depend on the login state. A tap calls logoutUser or loginUser
 * on the options fragment set through setOptionFragment, choosing by whether the session is fully
 * logged in. The same check picks the Login or Logout title. The info line puts the stored or
 * T-Connect user name, chosen by auth type, before a fixed description.
 */
package de.rendavia.mticket.options.items;

import android.text.SpannableStringBuilder;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;

import app.galtador.ui.R;

public class LoginOptionItem extends BaseOptionItem {

    public interface LoginOptionItemListener {
        void loginUser();

        void logoutUser();
    }


    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return backend.supportsUserLogin() || backend.supportsTConnect();
    }


    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        // The fragment passed in is not used, and with no fragment set the tap does nothing.
        if (getOptionFragment() != null) {
            if (MobileShopSession.isFullyLoggedIn(getContext())) {
                this.getOptionFragment().logoutUser();
            } else {
                this.getOptionFragment().loginUser();
            }
        }
    }


    @Override
    public String getInfo() {
        /**
         * Build different infos for different authentication types
         */
        SpannableStringBuilder infoMessage = new SpannableStringBuilder();

        MobileShopAuthType authType = MobileShopSession.getAuthType(getContext());

        String username = null;
        String description = getContext().getString(R.string.tickeos_option_login_description);

        // The name is read under isLoggedIn, which is a different check from the fully-logged-in
        // test used for the title and the tap.
        if (MobileShopSession.isLoggedIn(getContext())) {
            if (authType == MobileShopAuthType.USER_PASSWORD || authType == MobileShopAuthType.AUTHORIZATION) {
                username = MobileShopSession.getStoredUsername(getContext());
            } else if (authType == MobileShopAuthType.TCONNECT) {
                username = MobileShopSession.getTconnectUsername(getContext());
            }
        }
        // add user name
        if (username != null) {
            infoMessage.append(username);
        }


        // add user description
        if (description.length() > 0) {
            // Example: name user42 and description D give user42, a blank line, then D; with no
            // name only D remains, and an empty description leaves just user42.
            if (infoMessage.length() > 0) {
                // add newline before description when the username was added, too.
                infoMessage.append("\n\n");
            }
            infoMessage.append(description);
        }

        return infoMessage.toString();
    }


    @Override
    public String getText() {
        /**
         * Check if the user is logged in or not
         * and return the login or logout string
         */
        if (MobileShopSession.isFullyLoggedIn(getContext())) {
            return getContext().getString(R.string.logout);
        } else {
            return getContext().getString(R.string.login);
        }
    }

}
