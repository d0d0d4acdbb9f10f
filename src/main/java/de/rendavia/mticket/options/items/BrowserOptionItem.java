/*
 * Option item that opens its URL outside the app: a tap sends an ACTION_VIEW intent with the
 * prepared URL, which the system hands to a matching app, and every backend supports it.
 */
package de.rendavia.mticket.options.items;

import android.content.Intent;
import android.net.Uri;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.UrlUtils;
import de.rendavia.mticket.options.BaseOptionFragment;

public class BrowserOptionItem extends BaseOptionItemUrl {

    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return true;
    }

    @Override
    public void onAction(BaseOptionFragment optionsFragment) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtils.prepareUrl(url)));
        optionsFragment.startActivity(webIntent);
    }
}
