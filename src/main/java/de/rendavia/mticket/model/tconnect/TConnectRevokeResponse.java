/*
 * Read-only answer of a revoke, holding a message and the permissions left after it. Neither field
 * has an initializer, so both stay null unless set.
 */
package de.rendavia.mticket.model.tconnect;

import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.List;

/**
 * Answer of the T-Connect JSON request that revokes permissions: a message and the permissions
 * still granted.
 */
public class TConnectRevokeResponse {

    private String message;
    private List<LayoutBlock> permissions;

    public TConnectRevokeResponse() {
    }

    public String getMessage() {
        return message;
    }

    public List<LayoutBlock> getPermissions() {
        return permissions;
    }
}
