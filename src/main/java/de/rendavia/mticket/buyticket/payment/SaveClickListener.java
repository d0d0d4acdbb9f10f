/*
 * Listener for the save or buy action button that setupNavigation installs. It clears the current
 * focus and then runs submitPayment for the fragment.
 */
package de.rendavia.mticket.buyticket.payment;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final PaymentParameterFragment fragment;

    SaveClickListener(PaymentParameterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View currentFocus = fragment.getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        PaymentParameterFragment.submitPayment(fragment);
    }
}
