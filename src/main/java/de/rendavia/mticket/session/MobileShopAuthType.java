package de.rendavia.mticket.session;

/**
 * How requests of the current session authenticate. Stored by name in the preferences.
 */
public enum MobileShopAuthType {
    /** No session: requests that need authentication fail. */
    NONE,
    /** Legacy username and password, migrated to AUTHORIZATION on the next request. */
    USER_PASSWORD,
    /** The authorization headers the login returned. */
    AUTHORIZATION,
    /** A Tickeos Connect bearer token. */
    TCONNECT,
    /** An anonymous (unregistered) purchase session. */
    ANONYMOUS
}
