/*
 * The checked state lives in a stored preference. It is written as the text true or false and read
 * back as a boolean by update(), which treats an unset value as false. A tap flips the stored
 * value based on mChecked, so update() must have run first, and the tap then refreshes the item's
 * group in the options fragment. The backend must support both customer prefill and unregistered
 * purchase.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

/**
 * Option item that toggles whether customer data entered during an unregistered purchase
 * is kept for prefilling. Turning it off also clears the stored fields.
 * This option is shown only without a credential login.
 */
public class PrefillCustomerDataAtUnregisteredPurchaseOptionItem extends BaseOptionItem {

    private static final String TAG = PrefillCustomerDataAtUnregisteredPurchaseOptionItem.class.getSimpleName();

    private boolean mChecked;


    @Override
    public int getCheckboxState() {
        return mChecked ? CHECK_CHECKED : CHECK_UNCHECKED;
    }


    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return backend.supportsCustomerPrefill() && backend.supportsUnregisteredPurchase();
    }


    @Override
    public boolean isVisible(MobileShopAuthType type) {
        // The auth type argument is ignored; only the presence of a credential login matters.
        return !MobileShopSession.hasCredentialLogin(getContext());
    }


    @Override
    public void onAction(BaseOptionFragment optionsFragment) {
        if (mChecked) {
            SharedPrefs.saveString(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA,
                    String.valueOf(false));
            // Saving null here drops any customer fields that were kept, so switching the option
            // back on does not restore them.
            SharedPrefs.saveString(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL, null);
        } else {
            SharedPrefs.saveString(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA,
                    String.valueOf(true));
        }
        optionsFragment.refreshListItemGroup(this);
    }


    @Override
    public void update() {
        mChecked = SharedPrefs.getBoolean(getContext(),
                MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, false);
    }
}
