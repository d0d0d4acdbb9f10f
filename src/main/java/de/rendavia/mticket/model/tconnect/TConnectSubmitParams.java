/*
 * Request body holding only the code, which the constructor sets once; there is no getter.
 */
package de.rendavia.mticket.model.tconnect;

/**
 * Body of the T-Connect submit request: the code an access token is requested for.
 */
public class TConnectSubmitParams {

    private String code;

    public TConnectSubmitParams(String code) {
        this.code = code;
    }
}
