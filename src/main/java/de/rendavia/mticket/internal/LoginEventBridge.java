package de.rendavia.mticket.internal;

import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.session.LoginListener;

/**
 * Listener class to propagate internal login / logout events to all library listeners at once.
 *
 */
class LoginEventBridge implements LoginListener {
    @Override
    public void onUserLoggedIn() {
        // Iterates a snapshot of the copy-on-write set, so listeners can unregister themselves
        // during this callback.
        for (TickeosLibraryLoginEventListener loginEventListener: TickeosLibraryInternal.loginListeners) {
            loginEventListener.onUserLoggedIn();
        }
    }

    @Override
    public void onUserLoggedOut() {
        for (TickeosLibraryLoginEventListener loginEventListener: TickeosLibraryInternal.loginListeners) {
            loginEventListener.onUserLoggedOut();
        }
    }
}
