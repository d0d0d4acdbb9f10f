/*
 * Reference and path together locate the product; the service only chooses where to look, and null
 * means the default.
 */
package de.rendavia.mticket;

/**
 * A product that the host app names by a relation: a reference and path within a TMS service.
 */
public interface TICKeosMobileShopRelationData {

    String getTMSReference();

    String getTMSPath();

    /**
     * @return the TMS service, or null for the backend's default service
     */
    String getTMSService();
}
