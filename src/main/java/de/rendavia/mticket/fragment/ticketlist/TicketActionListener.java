/*
 * Each method receives a fragment that the caller has already built, so an implementer only
 * decides how to display it, and row menus need no navigation code of their own.
 */
package de.rendavia.mticket.fragment.ticketlist;

import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;

/**
 * Opens the screens that the entries of a ticket row's menu lead to.
 */
public interface TicketActionListener {

    void openProductFragment(ProductFragment fragment);

    void openExternalProductFragment(ExternalProductFragment fragment);

    void openReceiptFragment(ReceiptFragment fragment);
}
