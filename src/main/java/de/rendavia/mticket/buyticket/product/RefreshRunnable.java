/*
 * Debounced price refresh: scheduleRefresh posts this, and it calls preValidateProduct on the
 * fragment.
 */
package de.rendavia.mticket.buyticket.product;

class RefreshRunnable implements Runnable {
    final ProductFragment fragment;

    RefreshRunnable(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.preValidateProduct();
    }
}
