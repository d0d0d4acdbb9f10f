/*
 * Groups the storages and errors of one reply. The constructor keeps the list references it is
 * given as they are, and toString prints both lists.
 */
package de.rendavia.mticket.model.storage;

import java.util.List;

public class StorageResponse
{
    private List<Storage> storage = null;
    private List<StorageError> errors = null;

    public StorageResponse(final List<Storage> storage, final List<StorageError> errors)
    {
        this.errors = errors;
        this.storage = storage;
    }

    public List<Storage> getStorage()
    {
        return storage;
    }

    @Override
    public String toString()
    {
        return "StorageResponse{" +
                "storage=" + storage +
                ", errors=" + errors +
                '}';
    }
}
