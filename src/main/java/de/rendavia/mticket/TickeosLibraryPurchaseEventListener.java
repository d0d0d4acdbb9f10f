/*
 * Callbacks at the end of a purchase: a finished purchase reports success and whether an order
 * exists, an interrupted one reports nothing more.
 */
package de.rendavia.mticket;

/**
 * Notified when a purchase ends.
 */
public interface TickeosLibraryPurchaseEventListener {

    /**
     * @param success  whether the purchase succeeded
     * @param hasOrder whether an order was created
     */
    void onPurchaseFinished(boolean success, boolean hasOrder);

    void onPurchaseInterrupted();
}
