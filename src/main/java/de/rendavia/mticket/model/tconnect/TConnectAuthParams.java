/*
 * Request body built once from a server id and a request code; the snake_case fields have no
 * getters and are only set here.
 */
package de.rendavia.mticket.model.tconnect;

/**
 * Body of the T-Connect query request: the server the customer signed in with and the request
 * code its done URL carried.
 */
public class TConnectAuthParams {

    private String server_id;
    private String request_code;

    public TConnectAuthParams(String serverId, String requestCode) {
        this.server_id = serverId;
        this.request_code = requestCode;
    }
}
