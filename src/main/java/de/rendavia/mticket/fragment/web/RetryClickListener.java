/*
 * Retry button of the network error dialog: closes it, reloads the WebView and shows it again,
 * undoing the hiding done in onHttpError.
 */
package de.rendavia.mticket.fragment.web;

import android.content.DialogInterface;
import android.webkit.WebView;

class RetryClickListener implements DialogInterface.OnClickListener {

    final BaseWebFragment baseFragment;

    RetryClickListener(final BaseWebFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        baseFragment.webView.reload();
        baseFragment.webView.setVisibility(WebView.VISIBLE);
    }
}
