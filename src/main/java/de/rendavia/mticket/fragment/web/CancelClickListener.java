/*
 * Cancel button of the network error dialog: makes the hidden WebView visible again and pops the
 * fragment off the back stack, leaving the page.
 */
package de.rendavia.mticket.fragment.web;

import android.content.DialogInterface;
import android.webkit.WebView;

class CancelClickListener implements DialogInterface.OnClickListener {

    final BaseWebFragment baseFragment;

    CancelClickListener(final BaseWebFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        baseFragment.webView.setVisibility(WebView.VISIBLE);
        baseFragment.getEosFragmentManager().popBackStack();
    }
}
