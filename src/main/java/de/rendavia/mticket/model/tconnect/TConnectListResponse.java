/*
 * Read-only answer wrapping the granted permissions as LayoutBlock form blocks; the list has no
 * initializer, so it stays null until filled.
 */
package de.rendavia.mticket.model.tconnect;

import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.List;

/**
 * Answer of the T-Connect status request: the permissions the customer granted, as form blocks.
 */
public class TConnectListResponse {

    private List<LayoutBlock> permissions;

    public TConnectListResponse() {
    }

    public List<LayoutBlock> getPermissions() {
        return permissions;
    }
}
