package de.rendavia.mticket.buyticket.product;

import android.app.Activity;

/**
 * Registered by the integrating app (TickeosLibrary.addExternalProductReceiver) to handle
 * products whose purchase starts outside the library from a filter string.
 */
public interface ExternalProductReceiver {

    /**
     * Called when the user selects such a product. Receivers are asked in turn until one returns
     * true.
     *
     * @param activity     the library's activity the product was selected in
     * @param filterString the product's filter string
     * @param label        the product's label
     * @return true if this receiver handled the filter string
     */
    boolean onProductSelected(Activity activity, String filterString, String label);
}
