/*
 * Hosts the web purchase flow with zoom disabled and adds a Device-Identifier header for page
 * loads. A PurchaseWebViewClient watches page starts. It calls finishPurchase on this fragment
 * when the purchase-done page appears, and clears the session and pops the fragment on the cancel
 * page. The cancel menu action does the same clearing and popping. When the fragment is destroyed,
 * the client's references to it are released.
 */
package de.rendavia.mticket.fragment.web.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.fragment.web.BaseWebFragment;
import de.rendavia.mticket.fragment.web.WebClientCallback;
import de.rendavia.mticket.helper.DeviceHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.network.NetworkClientHolder;
import de.rendavia.mticket.network.SessionIdProvider;
import de.rendavia.mticket.secureticketing.SecureTicketing;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

import app.galtador.ui.R;

import java.util.HashMap;
import java.util.Map;

public class BrowserPurchaseFragment extends BaseWebFragment implements PurchaseWebViewClient.PurchaseListener {

    private PurchaseWebViewClient webViewClient;

    /**
     * Public constructor.
     */
    public BrowserPurchaseFragment() {
        super();
    }

    /**
     * Public constructor. Creates fragment with mandatory arguments.
     *
     * @param url         The URL to show. Must not be <code>null</code>.
     * @param redirectUrl The redirect URL passed to the base fragment.
     */
    public BrowserPurchaseFragment(final String url, final String redirectUrl) {
        super(url, redirectUrl);
        // The check runs only after super has already received url, but it still rejects a null
        // url.
        if (url == null) {
            throw new NullPointerException("url");
        }

        // Stored in the arguments bundle under the same key the base fragment constructors take
        // zoom settings from.
        initArguments().putBoolean("zoom_enabled", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the cancel action handled in
        // onOptionsItemSelected never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.browser_purchase, menu);
        // The info entry is removed after inflating, so the purchase menu is shown without it.
        menu.removeItem(R.id.tickeos_main_menu_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // Created once and cached. This fragment is passed as the purchase listener, and the
        // client casts it back to BrowserPurchaseFragment to reach finishPurchase and the fragment
        // manager.
        if (webViewClient == null) {
            final BrowserPurchaseFragment purchaseListener = this;
            final WebClientCallback fragmentCallback = new WebClientCallback() {

                @Override
                public void close() {
                    closeFragment();
                }
            };
            webViewClient = new PurchaseWebViewClient(getActivity(), purchaseListener, fragmentCallback);
            webViewClient.setListener(purchaseListener);
        }
        return webViewClient;
    }

    @Override
    public boolean onBackPressed() {
        return goBackIfPossible();
    }

    private void closeFragment() {
        getEosFragmentManager().popFragment();
    }

    /**
     * Called by PurchaseWebViewClient with the parsed purchase id, or with an empty string if
     * parsing failed. Ticket sync is stopped first, then the result is delivered. The session id
     * is cleared and the library is notified, and the fragment is popped last.
     */
    public void finishPurchase(final String purchaseId) {
        TicketSyncService.stop(mActivity);

        deliverResult(Activity.RESULT_OK, null);
        SessionIdProvider.getInstance(NetworkClientHolder.getClient()).clearSessionId();
        TickeosLibraryInternal.notifyPurchaseFinished(true, false);

        // Close the fragment.
        closeFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            // Clears the session id before popping, just as the client does when the cancel URL
            // starts loading.
            SessionIdProvider.getInstance(NetworkClientHolder.getClient()).clearSessionId();
            closeFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Map<String, String> getExtraHeaders() {
        Map<String, String> additionalHttpHeaders = new HashMap<>();
        String deviceIdentifier;
        // With secure ticketing, the header value is the SecureTicketing identifier, or null if it
        // is not yet initialized. Otherwise it is the device id encoded by CryptoUtils.
        if (BackendRegistry.getActiveBackend().usesSecureTicketing()) {
            SecureTicketing secureTicketing = SecureTicketing.getInstance(getContext());
            deviceIdentifier = secureTicketing.isInitialized() ? secureTicketing.getIdentifier() : null;
        } else {
            deviceIdentifier = CryptoUtils.encode(DeviceHelper.getDeviceId(getContext()));
        }
        additionalHttpHeaders.put("Device-Identifier", deviceIdentifier);
        LogCat.v(BrowserPurchaseFragment.class.getSimpleName(), "getAdditionalHttpHeaders() headers=" + additionalHttpHeaders);
        return additionalHttpHeaders;
    }

    @Override
    public void onDestroy() {
        if (webViewClient != null) {
            // Clears the client's listener and context references before the base teardown runs.
            webViewClient.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Always false, so this purchase fragment never asks the base for authentication.
        return false;
    }
}
