/*
 * Handles taps on the summary's main button. It reports a button event under the tracking label
 * that the shared ConfirmButtonState holds at that moment, clears focus from the focused view, and
 * then hands the purchase to SummaryFragment.handleBuyClick.
 */
package de.rendavia.mticket.buyticket.summary;

import android.view.View;

import de.rendavia.mticket.tracking.TrackingManager;

class ConfirmClickListener implements View.OnClickListener {
    final SummaryFragment fragment;
    final ConfirmButtonState buttonState;

    ConfirmClickListener(SummaryFragment summaryFragment, ConfirmButtonState confirmButtonState) {
        this.fragment = summaryFragment;
        this.buttonState = confirmButtonState;
    }

    @Override
    public void onClick(View v) {
        TrackingManager.getTracker().trackButtonEvent(this.buttonState.getTrackingLabel());
        // getActivity() is used without a null check, so this expects the fragment to be attached
        // when clicked.
        View currentFocus = this.fragment.getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        SummaryFragment.handleBuyClick(this.fragment);
    }
}
