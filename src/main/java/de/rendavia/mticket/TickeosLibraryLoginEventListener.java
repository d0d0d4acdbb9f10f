/*
 * Callbacks for the user's login and logout events, with no further data.
 */
package de.rendavia.mticket;

/**
 * Notified when the user logs in or out.
 */
public interface TickeosLibraryLoginEventListener {

    void onUserLoggedIn();

    void onUserLoggedOut();
}
