package de.rendavia.mticket.fragment.web.purchase;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Reads the purchase id and customer code from the query of the URL the page calls after a
 * purchase.
 */
public class PurchaseDoneUrlParser {

    private URL url;

    /**
     * The constructor of the class.
     * @param purchaseDoneUrl
     * @throws MalformedURLException thrown when the url is not valid.
     */
    public PurchaseDoneUrlParser(String purchaseDoneUrl) throws MalformedURLException {

        url = new URL(purchaseDoneUrl);

    }

    /**
     * This method parses the query of the input url and looks for the customer code parameter.
     *
     * @return the decoded customer code, or an empty string if it could not be decoded.
     * @throws CustomerCodeMissingException
     */
    public String getCustomerCode() throws CustomerCodeMissingException {

        Map<String, String> params = UrlUtils.parseQuery(url.getQuery());

        // A missing parameter throws. A present but empty one returns an empty string.
        if (!params.containsKey("customer_code")){
            throw new CustomerCodeMissingException(url.toString());
        }

        try {
            return URLDecoder.decode(params.get("customer_code"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace(PurchaseDoneUrlParser.class.getSimpleName(), "UnsupportedEncodingException ", e);
            // Returns an empty string on a decoding failure, whereas
            // LoginDoneUrlParser.getUsername returns null.
            return "";
        }
    }

    /**
     * This method parses the query of the input url and looks for the purchase id parameter.
     *
     * @return the decoded purchase id, or an empty string if it could not be decoded.
     * @throws PurchaseIdMissingException
     */
    public String getPurchaseId() throws PurchaseIdMissingException {

        Map<String, String> params = UrlUtils.parseQuery(url.getQuery());

        // Same rule as getCustomerCode: a missing parameter throws, an empty one passes.
        if (!params.containsKey("purchase_id")){
            throw new PurchaseIdMissingException(url.toString());
        }

        try {
            // URL-decoded as UTF-8, so "a%20b" gives "a b".
            return URLDecoder.decode(params.get("purchase_id"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace(PurchaseDoneUrlParser.class.getSimpleName(), "UnsupportedEncodingException ", e);
            return "";
        }
    }

    /**
     * Represents the CustomerCodeMissingException.
     */
    class CustomerCodeMissingException extends Exception {
        public CustomerCodeMissingException(String url) {
            super("The url called after the purchase does not contain an CustomerCode: " + url);
        }

    }

    /**
     * Represents the PurchaseIdMissingException.
     */
    class PurchaseIdMissingException extends Exception {
        public PurchaseIdMissingException(String url) {
            super("The url called after the purchase does not contain an PurchaseId: " + url);
        }

    }



}
