/*
 * requestResource queues this entry while ResourceService is busy. It waits for the resource whose
 * identifier equals resourceKey and hands that file to resourceCallback as an opened stream.
 * getKey returns the caller's object so removePendingResourceCallbacks can cancel the entry, and
 * isSingleUse makes the broadcast receiver drop it after its first match.
 */
package de.rendavia.mticket.internal;

import android.content.Context;

import de.rendavia.mticket.model.resource.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class ResourceStreamEntry extends TickeosLibraryInternal.PendingResourceCallback {
    final String resourceKey;
    final Object resourceObject;
    final TickeosLibraryInternal.ResourceStreamCallback resourceCallback;

    ResourceStreamEntry(String key, Object object, TickeosLibraryInternal.ResourceStreamCallback callback)
    {
        resourceKey = key;
        resourceObject = object;
        resourceCallback = callback;
    }

    @Override
    public boolean matchesResource(Resource resource)
    {
        return resourceKey.equals(resource.getIdentifier());
    }

    @Override
    public Object getKey()
    {
        return resourceObject;
    }

    @Override
    public void onResourceLoaded(Context context, Resource resource, File file) {
        // A file that cannot be opened gives a null stream, and the callback still runs.
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            is = null;
        }
        resourceCallback.onImageLoaded(resourceKey, is);
    }

    @Override
    public boolean isSingleUse()
    {
        return true;
    }
}
