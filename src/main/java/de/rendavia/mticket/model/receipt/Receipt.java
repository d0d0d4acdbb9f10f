/*
 * Read-only answer item; no constructor or setter fills message or url, so each is null unless
 * supplied.
 */
package de.rendavia.mticket.model.receipt;

/**
 * One receipt: a message for the customer and/or the URL of the receipt document.
 */
public class Receipt {

    private String message;
    private String url;

    public Receipt() {
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
