/*
 * Shows or hides the fragment's horizontal progress bar when posted by updateProgressBar,
 * animating the change.
 */
package de.rendavia.mticket;

import android.view.View;

class ProgressBarUpdater implements Runnable {
    final BaseFragment parent;
    final boolean visible;

    ProgressBarUpdater(BaseFragment fragment, boolean active) {
        parent = fragment;
        visible = active;
    }

    @Override
    public void run() {
        // Running transitions on the parent are ended first, then a new delayed one starts before
        // the visibility change.
        parent.progressbarAnimation();
        if (visible) {
            parent.mProgressbarHorizontal.setVisibility(View.VISIBLE);
        } else {
            parent.mProgressbarHorizontal.setVisibility(View.GONE);
        }
    }
}
