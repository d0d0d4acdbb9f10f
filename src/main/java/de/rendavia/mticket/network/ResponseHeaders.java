/*
 * Names the header fields of a response; all lookup and Bundle handling comes from HttpHeaders.
 */
package de.rendavia.mticket.network;

import java.util.List;
import java.util.Map;

/**
 * The header fields of a response.
 */
public class ResponseHeaders extends HttpHeaders {

    public ResponseHeaders(Map<String, List<String>> headerFields) {
        super(headerFields);
    }
}
