/*
 * One method carries the stored access token back to its listener.
 */
package de.rendavia.mticket.fragment.login.connect;

/**
 * Told when a tConnect login has stored its tokens in the session.
 */
public interface ConnectCallback {

    void onAccessToken(String accessToken);
}
