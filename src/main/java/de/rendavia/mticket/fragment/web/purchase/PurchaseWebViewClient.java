/*
 * Checks every page start in the purchase web view against three URLs read from the active
 * backend: login done, purchase done and cancel. A login-done page logs the session in with the
 * username, authorizations and remember flag parsed from its query. A purchase-done page is
 * handled once and hands the purchase id to the hosting BrowserPurchaseFragment. A cancel page
 * clears the session id and pops that fragment.
 */
package de.rendavia.mticket.fragment.web.purchase;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.UrlUtils;
import de.rendavia.mticket.fragment.web.EosWebViewClient;
import de.rendavia.mticket.fragment.web.WebClientCallback;
import de.rendavia.mticket.model.login.AuthHeaderEntry;
import de.rendavia.mticket.network.NetworkClientHolder;
import de.rendavia.mticket.network.SessionIdProvider;
import de.rendavia.mticket.session.MobileShopSession;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PurchaseWebViewClient extends EosWebViewClient {

    /**
     * Set when a purchase-done URL is first processed and never reset, so later starts of that
     * page do not finish the purchase again.
     */
    private boolean handled = false;
    /**
     * Kept here so release() can drop it. The login branch passes it to MobileShopSession.
     */
    private Context context2;
    /**
     * Must be a BrowserPurchaseFragment, because the purchase-done and cancel branches cast it to
     * one.
     */
    private PurchaseListener listener3;

    /**
     * <p>Constructor for {@link PurchaseWebViewClient}.</p>
     *
     * @param context           a {@link Context}.
     * @param listener          a {@link PurchaseListener}.
     * @param webClientCallback a {@link WebClientCallback}.
     */
    public PurchaseWebViewClient(final Context context, final PurchaseListener listener, final WebClientCallback webClientCallback) {
        super(context, webClientCallback);
        this.context2 = context;
        this.listener3 = listener;
    }

    public void release() {
        listener3 = null;
        context2 = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The base handling runs for every URL before any of the matching below.
        super.onPageStarted(view, url, favicon);
        final URI currentUrl = UrlUtils.toUri(url);
        // The three URLs are read from the active backend on each page start, so a backend change
        // applies from the next page.
        final URI loginDoneUrl  = UrlUtils.toUri(BackendRegistry.getActiveBackend().getLoginDoneUrl());
        final URI purchaseDoneUrl = UrlUtils.toUri(BackendRegistry.getActiveBackend().getPurchaseDoneUrl());
        final URI cancelUrl = UrlUtils.toUri(BackendRegistry.getActiveBackend().getCancelUrl());
        // Any failure (malformed URL, no authorization parameter, no username) returns without
        // logging in. The remember flag defaults to true when the parameter is absent.
        if (UrlUtils.matches(currentUrl, loginDoneUrl)) {
            LoginDoneUrlParser loginDoneUrlParser;
            try {
                loginDoneUrlParser = new LoginDoneUrlParser(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
            List<AuthHeaderEntry> authorizations = new ArrayList<>();
            authorizations = loginDoneUrlParser.getAuthorizations();
            if (authorizations == null) {
                LogCat.e(PurchaseWebViewClient.class.getSimpleName(), "onPageStarted:auth_url authorization: null");
                return;
            }

            String username;
            try {
                username = loginDoneUrlParser.getUsername();
            } catch (LoginDoneUrlParser.LoginUsernameMissingException e) {
                e.printStackTrace();
                return;
            }
            boolean shouldRememberLogin = loginDoneUrlParser.shouldRememberLogin();
            MobileShopSession.loginWithAuthorization(context2, username, authorizations, shouldRememberLogin);

            // The confirmed-purchase flag is set only when the backend requires it, and only after
            // a successful login.
            if (BackendRegistry.getActiveBackend().requiresConfirmedPurchase()) {
                MobileShopSession.setConfirmedPurchase(context2,true);
            }
        }
        else if (!handled && UrlUtils.matches(currentUrl, purchaseDoneUrl)) {
            String purchaseId;
            try {
                PurchaseDoneUrlParser purchaseDoneUrlParser = new PurchaseDoneUrlParser(url);
                // This flag is set before the id and customer code are read, so a URL missing
                // either one still counts as handled. The customer code value is discarded; the
                // call only makes a missing code fall into the catch below.
                handled = true;
                purchaseId = purchaseDoneUrlParser.getPurchaseId();
                purchaseDoneUrlParser.getCustomerCode();
                ((BrowserPurchaseFragment) listener3).finishPurchase(purchaseId);
            } catch (Exception e) {
                // On any exception, only the message is logged, and the catch goes on to finish
                // the purchase with an empty id.
                LogCat.v(PurchaseWebViewClient.class.getSimpleName(), e.getMessage());
                // prevent app from not closing the web fragment after completing a purchase flow.
                ((BrowserPurchaseFragment) listener3).finishPurchase("");
            }
        } else if (UrlUtils.matches(currentUrl, cancelUrl)) {
            // the cancel url clears the session and closes the fragment
            BaseFragment fragment = (BrowserPurchaseFragment) listener3;
            // Runs before the pop, so the session id is gone by the time the fragment closes.
            SessionIdProvider.getInstance(NetworkClientHolder.getClient()).clearSessionId();
            fragment.getEosFragmentManager().popFragment();
        }

    }

    /**
     * Marker interface for the listener of the purchase flow.
     */
    public interface PurchaseListener {

    }

}
