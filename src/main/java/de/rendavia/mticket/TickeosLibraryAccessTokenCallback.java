/*
 * Callback of an access token request: it receives the token on success, or an error code on
 * failure.
 */
package de.rendavia.mticket;

/**
 * Receives the result of {@link TickeosLibrary#requestAccessToken}.
 */
public interface TickeosLibraryAccessTokenCallback {

    void onAccessTokenAvailable(String accessToken);

    /**
     * @param errorCode HTTP status code, or a negative code for a failure without a response
     */
    void onAccessTokenRequestFailed(int errorCode);
}
