/*
 * Shows a web page without requiring authentication and uses the fragment's headline as the
 * navigation title. Its web view client is created once, and when that client reports close, the
 * fragment pops itself from the fragment manager.
 */
package de.rendavia.mticket.fragment.web.information;

import android.webkit.WebViewClient;

import de.rendavia.mticket.fragment.web.BaseWebFragment;
import de.rendavia.mticket.fragment.web.EosWebViewClient;
import de.rendavia.mticket.fragment.web.WebClientCallback;

public class InformationFragment extends BaseWebFragment {

    private EosWebViewClient webViewClient;

    public InformationFragment() {
        super();
    }

    public InformationFragment(String startUrl, String redirectUrl, boolean authenticationRequired,
            boolean zoomEnabled) {
        super(startUrl, redirectUrl, authenticationRequired, zoomEnabled);
    }

    public InformationFragment(String startUrl, String redirectUrl) {
        super(startUrl, redirectUrl);
    }

    public InformationFragment(String startUrl) {
        super(startUrl);
    }

    private void closeFragment() {
        getEosFragmentManager().popFragment();
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        // Runs after the base setup, so this title is the last one set.
        getNavigationController().setTitle(getHeadline());
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // The client is built on the first call and cached, so later calls return the same
        // instance with the listener set the first time.
        if (webViewClient == null) {
            final InformationFragment fragmentCallback = this;
            // Its close() ends in closeFragment(), which pops this fragment.
            final WebClientCallback callback = new WebClientCallback() {

                @Override
                public void close() {
                    closeFragment();
                }
            };
            webViewClient = new EosWebViewClient(getActivity(), callback);
            webViewClient.setListener(fragmentCallback);
        }
        return webViewClient;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Returns false whatever authentication flag the four-argument constructor passed to the
        // base.
        return false;
    }
}
