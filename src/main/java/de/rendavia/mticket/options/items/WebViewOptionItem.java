/*
 * Option item that shows its URL inside the app rather than in an external browser, and every
 * backend supports it. A tap prepares the URL and takes the information headline from the
 * activity's resources. It then pushes an InformationFragment with both flags set to true under
 * the tag ViewInformationFragment. Any host other than TickeosActivity makes it throw
 * IllegalStateException.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.UrlUtils;
import de.rendavia.mticket.fragment.web.information.InformationFragment;
import de.rendavia.mticket.options.BaseOptionFragment;

import app.galtador.ui.R;

public class WebViewOptionItem extends BaseOptionItemUrl {

    @Override
    public boolean isRequiredLicenceActive(Backend backend) {
        return true;
    }


    @Override
    public void onAction(BaseOptionFragment optionsFragment) {
        if (optionsFragment.getActivity() instanceof TickeosActivity) {
            TickeosActivity act = (TickeosActivity) optionsFragment.getActivity();
            String heading = act.getResources().getString(R.string.headline_information);
            String realUrl = UrlUtils.prepareUrl(url);
            InformationFragment fragment = new InformationFragment(realUrl, heading, true, true);
            act.getEosFragmentManager().showFragment(
                    fragment, null, 0, null, true, "ViewInformationFragment", -1);
        } else {
            throw new IllegalStateException("Couldn't perform Action without TickeosActivity");
        }
    }
}
