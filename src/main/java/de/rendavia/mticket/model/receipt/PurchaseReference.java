/*
 * Write-only request item: the constructor stores a purchase id and a customer code, and no getter
 * reads them back.
 */
package de.rendavia.mticket.model.receipt;

/**
 * A purchase, named by its purchase id and the customer code it was made under.
 */
public class PurchaseReference {

    private String purchase_id;
    private String customer_code;

    public PurchaseReference(String purchaseId, String customerCode) {
        this.purchase_id = purchaseId;
        this.customer_code = customerCode;
    }
}
