/*
 * Wraps the list of receipts from the answer.
 */
package de.rendavia.mticket.model.receipt;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the receipt request.
 */
public class ReceiptContainer {

    /**
     * Starts empty, so callers get an empty list rather than null unless it is replaced.
     */
    private List<Receipt> receipt = new ArrayList<>();

    public ReceiptContainer() {
    }

    public List<Receipt> getReceipt() {
        return receipt;
    }
}
