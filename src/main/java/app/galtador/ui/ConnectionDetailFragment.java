/*
 * A tab screen that hosts a WebView for the URL in its arguments. The title comes from the
 * arguments, either a Title object or plain text, and otherwise from the base class. While
 * resumed, a page opened from the menu registers as the tab's back handler, so a back press walks
 * back through the page history before leaving; it unregisters on pause. The WebView history is
 * saved with the instance state and restored on re-creation, instead of loading the URL again.
 */
package app.galtador.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (a menu page, a link of a report, the imprint) inside the tab. Arguments: the
 * URL, the title (a {@link Title} or a text) and where it was opened from. A page of the menu is a
 * page of its own: the back key first goes back in its history.
 */
public class ConnectionDetailFragment extends AppFragment implements TabContainer.BackHandler {

    /**
     * The keys are prefixed with the class name to keep them apart from other argument keys.
     */
    public static final String URL_KEY = ConnectionDetailFragment.class.getName() + ".URL";
    public static final String TITLE_KEY = ConnectionDetailFragment.class.getName() + ".TITLE";
    public static final String FROM_MENU_KEY = ConnectionDetailFragment.class.getName() + ".FROM_MENU";
    public static final String FROM_REPORT_KEY = ConnectionDetailFragment.class.getName() + ".FROM_REPORT";

    /** The same keys, as the report screens name them. */
    public static final String EXTRA_URL = URL_KEY;
    public static final String EXTRA_TITLE = TITLE_KEY;
    public static final String EXTRA_FROM_REPORT = FROM_REPORT_KEY;

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = ensureArguments();
        webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = args.getString(URL_KEY);
        if (url != null) {
            // File access is granted only for a file: URL, such as a page bundled with the app,
            // and is off for web URLs.
            webView.getSettings().setAllowFileAccess(url.startsWith("file:"));
            // restoreState returns null when the saved bundle holds no usable history; the page is
            // then loaded fresh from the URL.
            if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
                webView.loadUrl(url);
            }
        }
        return webView;
    }

    @Override
    public CharSequence getTitle() {
        Object title = ensureArguments().get(TITLE_KEY);
        if (title instanceof Title) {
            return ((Title) title).getText();
        }
        // Any other argument type, or no title argument at all, falls back to AppFragment's stored
        // title.
        return (title instanceof CharSequence) ? (CharSequence) title : super.getTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        TabContainer container = getTabContainer();
        if (container != null && ensureArguments().getBoolean(FROM_MENU_KEY)) {
            container.setBackHandler(this);
        }
    }

    @Override
    public void onPause() {
        // Cleared on every pause, even when the fragment never registered, because FROM_MENU_KEY
        // is not checked here.
        TabContainer container = getTabContainer();
        if (container != null) {
            container.clearBackHandler(this);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // The reference is dropped together with the fragment's view, so saveState is skipped once
        // the view is destroyed.
        webView = null;
        super.onDestroyView();
    }

    @Override
    public boolean handleBack(int source) {
        // Only source 1 uses the web history; any other source, or a page at the start of its
        // history, returns false so that the container handles the back press itself.
        if (source == 1 && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

}
