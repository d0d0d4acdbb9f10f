/*
 * Sets or hides the fragment's progress label when posted by updateProgressBar.
 */
package de.rendavia.mticket;

import android.text.TextUtils;
import android.view.View;

class ProgressTextUpdater implements Runnable {
    final BaseFragment parent;
    final String text;

    ProgressTextUpdater(BaseFragment fragment, String label) {
        parent = fragment;
        text = label;
    }

    @Override
    public void run() {
        // A null, empty or whitespace-only label hides the view, because isGraphic needs at least
        // one printable character; for example " " gives GONE.
        if (text != null && TextUtils.isGraphic(text)) {
            parent.mProgressbarText.setText(text);
            parent.mProgressbarText.setVisibility(View.VISIBLE);
        } else {
            parent.mProgressbarText.setVisibility(View.GONE);
        }
    }
}
