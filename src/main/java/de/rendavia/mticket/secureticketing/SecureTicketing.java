/*
 * Process-wide singleton around the device identifier whose queries always answer: not
 * initialized, no identifier and no client id. Callers register listeners through
 * requestIdentifier or addListener and drop them with removeListener; that set is the only state
 * it keeps.
 */
package de.rendavia.mticket.secureticketing;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Wrapper of the secure-ticketing device-id SDK. Stand-in: the SDK is not part of this project,
 * so the wrapper never becomes initialized and there is no secure-ticketing device identifier or
 * client id. Listeners are kept but are never told anything.
 */
public class SecureTicketing {

    /**
     * Implemented by those who wait for the identifier; the SDK's callbacks are absent, so it has
     * no methods to implement.
     */
    public interface SecureTicketingListener {
    }

    private static SecureTicketing instance;

    /**
     * CopyOnWriteArraySet keeps each listener once and lets add and remove run from any thread
     * without locking the class.
     */
    private final CopyOnWriteArraySet<SecureTicketingListener> listeners = new CopyOnWriteArraySet<>();

    private SecureTicketing() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context is not
     * used.
     */
    public static synchronized SecureTicketing getInstance(Context context) {
        if (instance == null) {
            instance = new SecureTicketing();
        }
        return instance;
    }

    /**
     * @return whether the SDK has set up its device identity: never, without the SDK
     */
    public boolean isInitialized() {
        return false;
    }

    /**
     * Asks for the device identifier and registers the listener for the answer. Without the SDK
     * no answer comes.
     */
    public void requestIdentifier(SecureTicketingListener listener) {
        // A listener that is already registered is not added a second time.
        addListener(listener);
    }

    /**
     * @return the secure-ticketing device identifier: null, there is none
     */
    public String getIdentifier() {
        return null;
    }

    /**
     * @return the SDK's client id: null, there is none
     */
    public String getClientId() {
        return null;
    }

    public void addListener(SecureTicketingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SecureTicketingListener listener) {
        listeners.remove(listener);
    }
}
