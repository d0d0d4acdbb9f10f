package de.rendavia.mticket.fragment.web.interaction;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.web.BaseWebFragment;
import de.rendavia.mticket.fragment.web.WebClientCallback;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

import java.net.MalformedURLException;
import java.net.URI;

/**
 * Shows a web flow that ends when the page reaches the done, cancel or registration done URL. The
 * client reports each of those through the listener methods here.
 */
public class BrowserInteractionFragment extends BaseWebFragment implements BrowserInteractionWebViewClient.BrowserInteractionListener {

    private BrowserInteractionWebViewClient webViewClient;

    private String trackingPage = "";
    private boolean authRequired = true;

    /**
     * Public constructor.
     */
    public BrowserInteractionFragment() {
        super();
    }

    /**
     * Public constructor. Creates fragment with mandatory arguments.
     *
     * @param url           The URL to show. Must not be <code>null</code>.
     * @param doneUrl       The URL for the done case. Must not be <code>null</code>.
     * @param cancelUrl     The URL for the cancel case. May be <code>null</code>.
     * @param redirectUrl   The redirect URL passed to the base fragment.
     * @param authRequired  True if this fragment needs authentication, false otherwise.
     */
    public BrowserInteractionFragment(final String url, final String doneUrl, final String cancelUrl, final String redirectUrl, boolean authRequired) {
        super(url, redirectUrl);
        if (url == null) {
            throw new NullPointerException("url");
        }
        if (doneUrl == null) {
            throw new NullPointerException("doneUrl");
        }
        // cancelUrl may be null

        initArguments().putString("done_url", doneUrl);
        // Stored even when null.
        initArguments().putString("cancel_url", cancelUrl);
        // Read back in onCreate, so the flag comes from the arguments bundle rather than from the
        // field.
        initArguments().putBoolean("auth_required", authRequired);
    }

    /**
     * Public constructor. Creates fragment with mandatory and optional arguments.
     *
     * @param url               The URL to show. Must not be <code>null</code>.
     * @param doneUrl           The URL for the done case. Must not be <code>null</code>.
     * @param cancelUrl         The URL for the cancel case. May be <code>null</code>.
     * @param redirectUrl       The redirect URL passed to the base fragment.
     * @param authRequired      True if this fragment needs authentication, false otherwise.
     * @param zoomable          True if page should be zoomable, false otherwise.
     * @param trackingPage      The page to be tracked in tracking service or an empty string.
     */
    public BrowserInteractionFragment(final String url, final String doneUrl, final String cancelUrl, final String redirectUrl,
            boolean authRequired, boolean zoomable, String trackingPage) {
        this(url, doneUrl, cancelUrl, redirectUrl, authRequired);
        // An empty string means no page event is tracked in onResume.
        this.trackingPage = trackingPage;
        initArguments().putBoolean("zoom_enabled", zoomable);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // Built once. The URLs are read from the arguments on the first call.
        if (webViewClient == null) {
            final String doneUrl = getArguments().getString("done_url");
            final String cancelUrl = getArguments().getString("cancel_url");
            final String registrationDoneUrl = getArguments().getString("registration_done_url");
            final BrowserInteractionFragment fragmentCallback = this;
            final WebClientCallback callback = new WebClientCallback() {

                @Override
                public void close() {
                    closeFragment();
                }
            };
            webViewClient = new BrowserInteractionWebViewClient(getActivity(), doneUrl, cancelUrl, registrationDoneUrl, 
                    fragmentCallback, callback);
            webViewClient.setListener(fragmentCallback);
        }
        return webViewClient;
    }

    private void closeFragment() {
        getEosFragmentManager().popFragment();
    }

    @Override
    public void onRegistrationDone(URI doneUri) {
        // Pops first, then delivers RESULT_OK with no data. onCancel pops without delivering any
        // result.
        closeFragment();
        deliverResult(Activity.RESULT_OK, null);
    }

    @Override
    public void onDone(URI doneUri) {
        try {
            final Backend activeBackend = BackendRegistry.getActiveBackend();
            // this is used only if the backends support registration
            if (activeBackend.isRegistrationEnabled() && doneUri.toString().startsWith(
                    RegistrationDoneUrlParser.buildUrl(activeBackend.getBaseUrl(), activeBackend.getRegistrationPath()))) {
                String username = new RegistrationDoneUrlParser(doneUri.toString()).getUsername();
                if("".equals(username))
                    LogCat.w("BrowserInteractionFragment", "onBrowserInteractionDone: username not found in doneUri="+doneUri);
                // An empty username is logged but still stored.
                storeUsername(username);
            }
        }
        catch (MalformedURLException | RegistrationDoneUrlParser.RegistrationUrlMismatchException | RegistrationDoneUrlParser.RegistrationUsernameMissingException e) {
            // A parse failure only skips storing the username. The fragment still closes and
            // delivers RESULT_OK below.
            LogCat.stackTrace("BrowserInteractionFragment", e);
        }
        closeFragment();
        deliverResult(Activity.RESULT_OK, null);
    }

    @Override
    public void onCancel(URI cancelUri) {
        closeFragment();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return authRequired;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true when the argument is absent, as with the no-argument constructor.
        authRequired = getArguments().getBoolean("auth_required", true);
    }

    @Override
    public void onDestroy() {
        if (webViewClient != null) {
            // Marks the client done, so later page loads don't notify this fragment again.
            webViewClient.setDone(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not only the first. An empty page disables the event.
        if (!trackingPage.equals("")) {
            TrackingManager.getTracker().trackPageEvent((Activity)this.getContext(), trackingPage);
        }
    }

    private void storeUsername(final String username) {
        SharedPrefs.saveString(mActivity, MobileShopPrefKey.CUSTOMER_USERNAME, username);
        TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_browser_register_button_done));
    }

}
