/*
 * Hosts a WebView that loads the URL from the "redirect_url" argument, or from a subclass override
 * of getRedirectUrl(), sending the headers from getExtraHeaders(). onCreateView sets up the view
 * with the subclass's WebViewClient and a chrome client that drives the shared progress bar. When
 * a saved bundle exists, it restores the saved WebView state instead of loading again. Between
 * onStart and onStop, back presses go to the WebView history. Network errors reported through
 * onHttpError hide the page behind a dialog whose buttons are handled by RetryClickListener and
 * CancelClickListener. Further arguments switch the share and print menu items, zoom and zoom
 * density.
 */
package de.rendavia.mticket.fragment.web;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.galtador.ui.R;
import app.galtador.ui.HttpErrorListener;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base fragment which displays a URL in a WebView.
 * The URL is either passed as argument on construction or provided by overriding getRedirectUrl().
 */
public abstract class BaseWebFragment extends BaseFragment implements View.OnTouchListener, TickeosActivity.OnBackPressedListener, HttpErrorListener {
    /**
     * Package-visible so RetryClickListener and CancelClickListener can reload it and make it
     * visible again after the error dialog.
     */
    WebView webView;

    private class ProgressChromeClient extends WebChromeClient {
        /**
         * True from the first progress report of a load until its 100 percent report, so the bar
         * is shown once per load; for reports 10, 40, 80, 100, only 10 shows it and 100 hides it.
         */
        private boolean loading = false;

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            if (!BaseWebFragment.this.isResumed()) {
                // do not update the progress bar while the fragment is not resumed
                return;
            }

            if (progress == 100) {
                updateProgressBar(false, "");
                System.currentTimeMillis();
                loading = false;
            } else if (!loading) {
                System.currentTimeMillis();
                updateProgressBar(true, "");
                loading = true;
            }
        }
    }

    /**
     * Constructor of this fragment (adds an url as argument)
     *
     * @param redirectUrl see the method getRedirectUrl()
     */
    public BaseWebFragment(String redirectUrl) {
        // Defaults to an empty headline with printing and sharing off.
        this(redirectUrl, "", false, false);
    }

    public BaseWebFragment(String redirectUrl, String headline, boolean isPrintable, boolean isSharable) {
        // put all arguments into a bundle
        Bundle fragmentArguments = initArguments();
        // These keys are read back by getRedirectUrl, getHeadline and onCreateOptionsMenu; print
        // and share decide which menu items stay.
        fragmentArguments.putString("redirect_url", redirectUrl);
        fragmentArguments.putString("headline", headline);
        fragmentArguments.putBoolean("print", isPrintable);
        fragmentArguments.putBoolean("share", isSharable);
    }

    /**
     * Constructor of this fragment (adds an url as argument)
     *
     * @param redirectUrl see the method getRedirectUrl()
     */
    public BaseWebFragment(String redirectUrl, String headline) {
        this(redirectUrl, headline, false, false);
    }

    /**
     * Constructor of this fragment (do NOT add an url as argument -> overwrite getRedirectUrl() instead)
     */
    public BaseWebFragment() {
    }

    /**
     * By default the webfragment has no headline. Add an string argument with key=headline to overwrite that
     */
    protected String getHeadline() {
        // A null value stored under the key also falls back to the empty string.
        if (hasArguments() && getArguments().containsKey("headline") && getArguments().getString("headline") != null) {
            return getArguments().getString("headline");
        } else {
            return "";
        }
    }

    /**
     * Is zoom enabled in the WebView?
     *
     * @return the "zoom_enabled" argument, true if it is not set
     */
    protected boolean isZoomEnabled() {
        if (hasArguments() && getArguments().containsKey("zoom_enabled")) {
            return getArguments().getBoolean("zoom_enabled", true);
        } else {
            return true;
        }
    }

    /**
     * @return the URL to redirect to.
     */
    protected String getRedirectUrl() {
        // Subclasses built with the no-argument constructor must override this, otherwise
        // onCreateView fails here with a RuntimeException.
        if (!hasArguments() || !getArguments().containsKey("redirect_url")) {
            throw new RuntimeException("No Argument 'URL' found! You have to provide this argument here.");
        }
        return getArguments().getString("redirect_url");
    }

    @Override
    protected void setupNavigation() {
        // The headline becomes the title, empty when none was given.
        getNavigationController().setTitle(this.getHeadline());
        getNavigationController().refresh();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the WebView used the press to go back one history entry; false
        // lets the activity handle it.
        if ((webView != null) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    /**
     * This method is called before the webview has loaded the content. You can overwrite it in order to send
     * http headers.
     *
     * @return an empty Map
     */
    protected Map<String, String> getExtraHeaders() {
        // Returns a new map on each call; loadUrl with an empty map sends no extra headers.
        return new HashMap<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_view_web, container, false);

        webView = rootView.findViewById(R.id.tickeos_webview);
        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);

        // Remote debugging of page content is enabled only when the app is built debuggable.
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);

        // Resolved before the WebView is set up, so a missing URL argument throws even when state
        // is restored.
        String url = getRedirectUrl();

        if (webView != null) {
            // The subclass's client handles navigation and errors, while ProgressChromeClient
            // reports load progress.
            webView.setWebViewClient(createWebViewClient());
            int orientation = getResources().getConfiguration().uiMode;
            webView.setWebChromeClient(new ProgressChromeClient());
            // onTouch requests focus for the WebView on down and up events.
            webView.setOnTouchListener(this);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setAppCacheEnabled(false);
            // JavaScript and DOM storage are turned on; saving form data is off, and stored form
            // data is cleared again in onDestroyView.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The zoom_enabled argument switches the built-in zoom controls, zoom support and the
            // wide viewport together.
            webView.getSettings().setBuiltInZoomControls(isZoomEnabled());
            webView.getSettings().setSupportZoom(isZoomEnabled());
            webView.getSettings().setUseWideViewPort(isZoomEnabled());
            WebSettings.ZoomDensity zoomDensity;
            try {
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                if (hasArguments() && getArguments().containsKey("zoom_density")) {
                    // The argument must be the name of a WebSettings.ZoomDensity constant such as
                    // "FAR"; an unknown or missing name makes valueOf throw, and the catch falls
                    // back to MEDIUM.
                    zoomDensity = WebSettings.ZoomDensity.valueOf(getArguments().getString("zoom_density"));
                }
            } catch (Exception e) {
                // Ignore any possible exception, just use default density and continue
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            }
            webView.getSettings().setDefaultZoom(zoomDensity);
            webView.getSettings().setSaveFormData(false);

            // Cookies are accepted, and from API 21 on third-party cookies for this WebView as
            // well.
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

        // A saved bundle means the page history comes back from onSaveInstanceState instead of the
        // URL being loaded again.
        if (savedInstanceState != null) {
            // restore WebView state (e.g. after screen rotation)
            webView.restoreState(savedInstanceState);
        } else {
            // load url
            webView.loadUrl(url, this.getExtraHeaders());
        }

        return rootView;
    }

    /**
     * Create the WebViewClient that will be assigned to the contained webView.
     * <p>
     * The WebViewClient must be derived from EosWebViewClient for printing to work.
     *
     * @return the WebViewClient for the webView
     */
    protected abstract WebViewClient createWebViewClient();

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        LogCat.v("BaseWebFragment", "onSaveInstanceState");
        // Stores the WebView's history and state in the same bundle that onCreateView later passes
        // to restoreState.
        webView.saveState(outState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // write the cookies to persistent storage
            CookieManager.getInstance().flush();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for back presses only while started; onStop removes the listener so a stopped
        // fragment does not take them.
        mActivity.setLocalOnBackPressedListener(this);
    }

    @Override
    public void onStop() {
        mActivity.unsetLocalOnBackPressedListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Wipes stored form data and HTTP auth usernames and passwords when the view goes away,
        // then stops any running load.
        WebViewDatabase db = WebViewDatabase.getInstance(getActivity());
        if (db != null) {
            if (db.hasFormData()) {
                db.clearFormData();
            }
            if (db.hasHttpAuthUsernamePassword()) {
                db.clearHttpAuthUsernamePassword();
            }
        }
        if (webView != null) {
            webView.stopLoading();
        }

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared menu, then removes the info item and also removes the share and
        // print items unless the arguments enable them; getBoolean yields false when a key is
        // absent.
        inflater.inflate(R.menu.customer_consent, menu);

        menu.removeItem(R.id.tickeos_main_menu_info);

        if (!(hasArguments() && getArguments().getBoolean("share"))) {
            menu.removeItem(R.id.action_customer_consent_share);
        }

        if (!(hasArguments() && getArguments().getBoolean("print"))) {
            menu.removeItem(R.id.action_customer_consent_print);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_customer_consent_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Shares the argument URL rather than the page currently shown, with the app name and
            // page title as subject.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tickeos_app_name) + " " + webView.getTitle());
            sendIntent.putExtra(Intent.EXTRA_TEXT, getRedirectUrl());
            startActivity(Intent.createChooser(sendIntent, "Share URL"));

            return true;
        } else if (item.getItemId() == R.id.action_customer_consent_print && ((EosWebViewClient) createWebViewClient()).isPageLoaded()) {
            ((EosWebViewClient) createWebViewClient()).printPage(webView);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHttpError(HttpResponseStatus status) {
        final int statusCode = status.getStatusCode();
        // Only timeout, host lookup and connection failures open the dialog; the codes are WebView
        // error codes, as EosWebViewClient.onReceivedError forwards them inside
        // HttpResponseStatus.
        if (statusCode == WebViewClient.ERROR_TIMEOUT
                || statusCode == WebViewClient.ERROR_HOST_LOOKUP
                || statusCode == WebViewClient.ERROR_CONNECT) {

            // The page stays hidden until Retry or Cancel makes it visible again.
            webView.setVisibility(WebView.INVISIBLE);

            // The dialog text comes from a fixed status 2 rather than the received code, and the
            // neutral button is cleared so only Retry and Cancel remain.
            AlertDialog.Builder builder = ErrorDialogs.buildErrorDialog(this.getContext(), new HttpResponseStatus(2));
            builder.setPositiveButton(R.string.error_network_buy_timeout_retry, new RetryClickListener(this));
            builder.setNegativeButton(R.string.error_network_buy_timeout_cancel, new CancelClickListener(this));
            builder.setNeutralButton(null, null);
            // Not cancelable, so one of the two buttons must be used, and each of them restores
            // the WebView's visibility.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();

            CharSequence message = ErrorDialogs.getErrorMessage(getActivity(), new HttpResponseStatus(2), null);
            // The same message text is sent to the tracker under the "global" category.
            TrackingManager.getTracker().trackErrorEvent("global", message.toString());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_UP) {
            // If the webview does not have focus already, grab the focus
            if (view != null && !view.hasFocus()) {
                view.requestFocus();
            }
        }

        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // taps.
        return false;
    }

    /**
     * Goes back one WebView history entry when possible and reports whether it did, the same check
     * as onBackPressed for callers outside the back-press path.
     */
    protected boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
