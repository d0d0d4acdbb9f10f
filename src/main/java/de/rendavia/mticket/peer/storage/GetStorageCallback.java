package de.rendavia.mticket.peer.storage;

/**
 * Receives what was loaded from the local storages.
 *
 * @param <T> a storage, a storage item or a list of storages
 */
public interface GetStorageCallback<T> {

    /**
     * @param result the loaded value, or null if none is stored
     */
    void onLoaded(T result);

}
