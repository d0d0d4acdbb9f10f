/*
 * Carries the result of a ReceiptRequest back into ReceiptFragment: onSuccess casts the response
 * to ReceiptContainer and hands it to showReceipt. onReset undoes the progress bar and overlay
 * that ReceiptFragment.onClick showed before starting the request.
 */
package de.rendavia.mticket.fragment.receipt;

import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.receipt.ReceiptContainer;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

class ReceiptRequestCallback extends RequestTask {

    final ReceiptFragment fragment;

    ReceiptRequestCallback(final ReceiptFragment fragment, RequestCallback callback) {
        super(callback);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(final Object object) {
        // The cast assumes the request answers with a ReceiptContainer; any other type would throw
        // ClassCastException.
        final ReceiptContainer container = (ReceiptContainer) object;
        fragment.showReceipt(container);
    }

    @Override
    protected void onReset() {
        fragment.updateProgressBar(false, "");
        ProgressHelper.hide(fragment.getActivity());
    }
}
