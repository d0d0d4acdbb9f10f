/*
 * Clears the shop session by emptying two cookie stores: the given client's and the web views'.
 * Each getInstance call wraps the given client in a new provider.
 */
package de.rendavia.mticket.network;

import android.webkit.CookieManager;

/**
 * The shop session id, which the backend keeps in cookies: those of the HTTP client and the
 * session cookies of the web views (browser purchase).
 */
public class SessionIdProvider {

    private final java.net.CookieManager client;

    private SessionIdProvider(java.net.CookieManager client) {
        this.client = client;
    }

    public static SessionIdProvider getInstance(java.net.CookieManager client) {
        return new SessionIdProvider(client);
    }

    /**
     * Drops the session id: the client's cookies and the web views' session cookies, so the next
     * request or page starts a new session.
     */
    public void clearSessionId() {
        client.getCookieStore().removeAll();
        // Only the web views' session cookies are removed, and the null callback means no
        // completion is reported.
        CookieManager.getInstance().removeSessionCookies(null);
    }
}
