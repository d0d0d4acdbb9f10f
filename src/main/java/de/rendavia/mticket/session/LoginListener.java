/*
 * Two argument-free callbacks, one for each direction of a login change.
 */
package de.rendavia.mticket.session;

/**
 * Told by {@link MobileShopSession} when a user logs in or out.
 */
public interface LoginListener {

    void onUserLoggedIn();

    void onUserLoggedOut();
}
