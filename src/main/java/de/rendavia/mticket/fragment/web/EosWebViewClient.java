/*
 * A WebViewClient that tracks whether the page has finished loading, answers HTTP auth challenges
 * from stored htaccess entries and forwards load errors to an optional HttpErrorListener. Every
 * SSL error cancels its request, and the first one also shows an explanatory dialog whose
 * dismissal notifies the WebClientCallback. shouldOverrideUrlLoading blocks navigation while an
 * active network is not connected. It also turns mailto links into a send intent, drops tel links
 * and sends PDF links to the Google Docs viewer. printPage prints the shown page as A4.
 */
package de.rendavia.mticket.fragment.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.galtador.ui.R;
import app.galtador.ui.HttpErrorListener;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.log.GelfLogMessage;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.manifest.HtaccessEntry;
import de.rendavia.mticket.peer.LogStorage;
import de.rendavia.mticket.peer.manifest.HtaccessStorage;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class EosWebViewClient extends WebViewClient implements HttpErrorListener {

    /**
     * Told when the SSL error dialog is dismissed; it is called without a null check, so it must
     * be set for that case.
     */
    private WebClientCallback callback;

    /**
     * Optional; without it onReceivedError does nothing.
     */
    private HttpErrorListener listener;

    private final Context context;

    /**
     * Once set, later SSL errors on this client are still cancelled but no longer show a dialog.
     */
    private boolean sslErrorShown = false;

    private String printTitle;

    /**
     * False from onPageStarted until onPageFinished; read through isPageLoaded.
     */
    private boolean pageLoaded;

    /**
     * @param callback Callback used for communication with the instantiating fragment. Notified when the
     *                 SSL error dialog is dismissed.
     */
    public EosWebViewClient(Context context, WebClientCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Set the listener for this webviewclient
     *
     * @param listener receives the errors reported by onReceivedError
     */
    public void setListener(HttpErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        pageLoaded = true;
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CookieManager.getInstance().getCookie(url);
        pageLoaded = false;

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            // Loading is stopped before the error code is wrapped in HttpResponseStatus and handed
            // on.
            view.stopLoading();
            listener.onHttpError(new HttpResponseStatus(errorCode));
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        try {
            // The host is parsed through a URI with a placeholder scheme so getHost() provides the
            // lookup key; a host that fails to parse cancels the challenge in the catch below.
            URI uri = new URI("my://" + host);
            HtaccessStorage htaccessStorage = new HtaccessStorage(DatabaseProvider.getInstance(context));
            ArrayList<HtaccessEntry> htaccessStorageEntries = (ArrayList<HtaccessEntry>) htaccessStorage.findByHostAndRealm(uri.getHost(), realm);

            // The first stored entry for host and realm answers the challenge; with none, a
            // warning is logged, also stored in LogStorage, and the request is cancelled.
            if (htaccessStorageEntries.size() > 0) {
                HtaccessEntry entry = htaccessStorageEntries.get(0);
                handler.proceed(entry.getUsername(), entry.getPassword());
            } else {
                LogCat.w("EosWebViewClient", "onReceivedHttpAuthRequest: No HtaccesStorageEntry found for host " + host + " with realm \"" + realm + "\"");
                LogMessage log = new GelfLogMessage(GelfLogMessage.Level.LEVEL_WARNING, "Found no HtaccessStorageEntries", context);
                log.setMessage("Found no HtaccessStorageEntries for host " + host + " with realm \"" + realm + "\"");
                LogStorage logStorage = new LogStorage(DatabaseProvider.getInstance(context));
                logStorage.insert(log);
                handler.cancel();
            }

        } catch (URISyntaxException e) {
            LogCat.e("EosWebViewClient", "onReceivedHttpAuthRequest: URISyntaxException" + e.getMessage());
            handler.cancel();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The request is cancelled before anything else, so the load never proceeds past a
        // certificate error.
        handler.cancel();

        // Only show the SSL Error dialog once
        if (!this.sslErrorShown) {
            this.showSslErrorDialog(error);
            this.sslErrorShown = true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Navigation is swallowed when an active network exists but is not connected; with no
        // active network info, the checks below still run.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null
                    && networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        // handle mailto links
        if (url.startsWith("mailto:")) {
            // Example: "mailto:x?subject=Hi" becomes "receiver=x;subject=Hi;", and splitting on
            // ';' gives the pairs receiver=x and subject=Hi. Parts without exactly one '=' are
            // skipped, so a value that contains '=' is ignored and the empty default stays.
            String mailAddress = "";
            String mailSubject = "";
            String[] urlSplit = ("receiver=" + url.substring(7).replace('?', ';').replace('&', ';') + ";").split(";");

            for (int i = 0; i < urlSplit.length; i++) {
                String[] keyValuePair = urlSplit[i].split("=");
                if (keyValuePair.length == 2) {
                    if (keyValuePair[0].equals("receiver")) {
                        mailAddress = keyValuePair[1];
                    } else if (keyValuePair[0].equals("subject")) {
                        mailSubject = keyValuePair[1];
                    }
                }
            }

            // The chooser lets the user pick a mail app with address and subject already filled
            // in.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailAddress});
            email.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            // open the chooser for the mail app
            context.startActivity(Intent.createChooser(email, "Send mail..."));
            return true;
        }
        // tel links are not loaded inside the webview
        if (url.startsWith("tel:")) {
            // Returning true here drops tel links without loading or dialing them.
            return true;
        }


        // show pdf files in the Google Docs viewer
        if (url.endsWith("pdf") && !url.contains("docs.google.com")) {
            // A URL ending in pdf is replaced by the viewer URL with the original encoded as a
            // parameter; the docs.google.com check stops the viewer URL itself from being
            // rewritten again.
            webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
            return true;
        }

        return false;
    }

    /**
     * Prints the page shown in webView on A4 at 600 dpi without margins, titled with the app name
     * and page title.
     */
    void printPage(WebView webView) {
        LogCat.i("EosWebViewClient", "createWebPrintJob");

        //Create a ViewAdapter for the WebView's content
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        printTitle = context.getString(R.string.tickeos_app_name) + " " + webView.getTitle();

        PrintDocumentAdapter printAdapter;
        // The adapter that takes a title is used from API 21 on; earlier versions use the untitled
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter(printTitle);
        } else {
            printAdapter = webView.createPrintDocumentAdapter();
        }

        PrintAttributes.Builder attrBuilder = new PrintAttributes.Builder();
        attrBuilder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        attrBuilder.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600));
        attrBuilder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);

        printManager.print(printTitle, printAdapter, attrBuilder.build());
    }

    /**
     * Show a dialog message for the given SslError
     *
     * @param error the SSL error to describe
     */
    private void showSslErrorDialog(SslError error) {
        // The message is a lead-in line plus one text per primary error; for an unknown code, the
        // code number is put into the generic text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        String errorMessage = context.getString(R.string.ssl_error_msg_pre) + "\n";
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                errorMessage += context.getString(R.string.ssl_error_msg_not_yet_valid);
                break;
            case SslError.SSL_EXPIRED:
                errorMessage += context.getString(R.string.ssl_error_msg_expired);
                break;
            case SslError.SSL_IDMISMATCH:
                errorMessage += context.getString(R.string.ssl_error_msg_id_mismatch);
                break;
            case SslError.SSL_UNTRUSTED:
                errorMessage += context.getString(R.string.ssl_error_msg_untrusted);
                break;
            default:
                errorMessage += context.getString(R.string.ssl_error_msg_unknown, String.valueOf(error.getPrimaryError()));
        }
        // The single button just closes the dialog; any dismissal triggers onSslDialogDismissed.
        builder.setTitle(R.string.ssl_error_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ssl_error_btn_negative, null)
                .setOnDismissListener(this::onSslDialogDismissed)
                .show();

        // The full message is also tracked as an error event.
        TrackingManager.getTracker().trackErrorEvent("global", errorMessage);
    }

    /**
     * Notifies the callback that the SSL error dialog was dismissed.
     *
     * @param dialog the dismissed dialog
     */
    private void onSslDialogDismissed(DialogInterface dialog) {
        this.callback.onSslErrorDismissed();
    }

    @Override
    public void onHttpError(HttpResponseStatus status) {
        // errors are not handled by this client
    }

    /**
     * True only after onPageFinished of the latest load and until the next onPageStarted.
     */
    public boolean isPageLoaded() {
        return pageLoaded;
    }
}
