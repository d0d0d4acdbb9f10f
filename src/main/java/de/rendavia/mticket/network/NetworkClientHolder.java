/*
 * Keeps one process-wide cookie manager and installs it as the default cookie handler, so every
 * HttpURLConnection stores and sends its cookies there. getClient exposes the same manager to code
 * that reads or clears those cookies.
 */
package de.rendavia.mticket.network;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Holds the cookie state of the library's HTTP client (HttpURLConnection), in which the backend
 * keeps the shop session id. {@link #init} installs it for all connections of the process.
 */
public class NetworkClientHolder {

    private static NetworkClientHolder instance;

    /**
     * A null store makes the manager use its default in-memory store, and the policy accepts
     * cookies only from the server that set them.
     */
    private final CookieManager client = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    private NetworkClientHolder() {
    }

    public static synchronized NetworkClientHolder getInstance() {
        if (instance == null) {
            instance = new NetworkClientHolder();
        }
        return instance;
    }

    /**
     * The cookie state of the HTTP client.
     */
    public static CookieManager getClient() {
        return getInstance().client;
    }

    /**
     * Makes HttpURLConnection keep cookies in this client's cookie state.
     */
    public void init(Context context) {
        // The comparison is by identity, so a repeated call does not set the same handler again.
        if (CookieHandler.getDefault() != client) {
            CookieHandler.setDefault(client);
        }
    }
}
