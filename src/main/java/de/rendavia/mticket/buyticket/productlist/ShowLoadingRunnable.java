/*
 * Puts the product list into its loading state when run on the UI thread: it shows a progress bar
 * with the given message, hides the list and starts the spinner.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.view.View;

class ShowLoadingRunnable implements Runnable {

    final ProductListFragment fragment;
    final int messageRes;

    ShowLoadingRunnable(ProductListFragment fragment, int messageRes) {
        this.fragment = fragment;
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        // A detached fragment has no context for getString, so in that case nothing is shown.
        if (fragment.getContext() != null) {
            fragment.updateProgressBar(true, fragment.getString(messageRes));
            if (fragment.recyclerView != null) {
                fragment.recyclerView.setVisibility(View.GONE);
            }
            if (fragment.swipeRefresh != null) {
                fragment.swipeRefresh.setRefreshing(true);
            }
        }
    }
}
