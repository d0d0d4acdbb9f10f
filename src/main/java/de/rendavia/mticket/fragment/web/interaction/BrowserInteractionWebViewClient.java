package de.rendavia.mticket.fragment.web.interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.UrlUtils;
import de.rendavia.mticket.fragment.web.EosWebViewClient;
import de.rendavia.mticket.fragment.web.WebClientCallback;

import java.net.URI;

/**
 * Watches navigation for three terminal URLs, stops the load on each of them, and reports only the
 * first one reached to the listener.
 */
public class BrowserInteractionWebViewClient extends EosWebViewClient {

    /**
     * Shared by all three outcomes. Once any outcome is reported, or setDone(true) is called, no
     * further callback fires.
     */
    private boolean doneHandled = false;
    private final URI doneUrl;
    private final URI cancelUrl;
    private final URI registrationDoneUrl;

    private final BrowserInteractionListener listener2;

    /**
     * <p>Constructor for {@link BrowserInteractionWebViewClient}.</p>
     *
     * @param context           a {@link Context}.
     * @param doneUrl           a {@link String}.
     * @param cancelUrl         a {@link String}.
     * @param registrationDoneUrl         a {@link String}.
     * @param listener          a {@link BrowserInteractionListener}.
     * @param webClientCallback a {@link WebClientCallback}.
     */
    public BrowserInteractionWebViewClient(final Context context,final String doneUrl, final String cancelUrl, final String registrationDoneUrl, final BrowserInteractionListener listener,
                                              final WebClientCallback webClientCallback) {
        super(context, webClientCallback);
        this.doneUrl = UrlUtils.toUri(doneUrl);
        this.cancelUrl = UrlUtils.toUri(cancelUrl);
        this.registrationDoneUrl = UrlUtils.toUri(registrationDoneUrl);
        listener2 = listener;
    }

    public void setDone(boolean done) {
        this.doneHandled = done;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        LogCat.v(BrowserInteractionWebViewClient.class.getSimpleName(), "onPageStarted current url= " + url);
        LogCat.v(BrowserInteractionWebViewClient.class.getSimpleName(), "onPageStarted done url=" + doneUrl);
        LogCat.v(BrowserInteractionWebViewClient.class.getSimpleName(), "onPageStarted cancel url=" + cancelUrl);
        LogCat.v(BrowserInteractionWebViewClient.class.getSimpleName(), "onPageStarted registration done url=" + registrationDoneUrl);
        final URI currentUrl = UrlUtils.toUri(url);
        // Checked in the order done, cancel, registration done. A URL matching several of them
        // reports only the first.
        if (UrlUtils.matches(doneUrl, currentUrl)) {
            // The load is stopped on every hit, even after the callback has already fired.
            view.stopLoading();
            // notify the listener only once
            if (!doneHandled) {
                doneHandled = true;
                listener2.onDone(currentUrl);
            }
        } else if (UrlUtils.matches(cancelUrl, currentUrl)) {
            view.stopLoading();
            // notify the listener only once
            if (!doneHandled) {
                doneHandled = true;
                listener2.onCancel(currentUrl);
            }
        } else if (UrlUtils.matches(registrationDoneUrl, currentUrl)) {
            view.stopLoading();
            // notify the listener only once
            if (!doneHandled) {
                doneHandled = true;
                listener2.onRegistrationDone(currentUrl);
            }
        }
        else {
            // Only non-terminal URLs reach the base client's page handling.
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        LogCat.v(BrowserInteractionWebViewClient.class.getSimpleName(), "shouldOverrideUrlLoading url=" + url);
        final URI currentUrl = UrlUtils.toUri(url);
        // Only done and cancel are intercepted here. A registration done URL goes to the base
        // client and is caught in onPageStarted.
        if (UrlUtils.matches(doneUrl, currentUrl)) {
            view.stopLoading();
            // notify the listener only once
            if (!doneHandled) {
                doneHandled = true;
                listener2.onDone(currentUrl);
            }
            // Returning true tells the WebView the load is handled and must not proceed.
            return true;
        }
        if (UrlUtils.matches(cancelUrl, currentUrl)) {
            view.stopLoading();
            // notify the listener only once
            if (!doneHandled) {
                doneHandled = true;
                listener2.onCancel(currentUrl);
            }
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Defines the methods for broadcasting the done and cancel states of the registration.
     */
    public interface BrowserInteractionListener {

        /**
         * This method is called when the done url got called.
         *
         * @param doneUri the URI for the done case.
         */
        void onDone(URI doneUri);

        /**
         * This method is called when the registration done url got called.
         *
         * @param doneUri the URI for the registration done case.
         */
        void onRegistrationDone(URI doneUri);

        /**
         * This method is called when the cancel url got called.
         *
         * @param cancelUri the URI for the cancel case.
         */
        void onCancel(URI cancelUri);
    }

}
