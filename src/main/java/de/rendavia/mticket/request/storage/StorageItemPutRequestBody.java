/*
 * Immutable pair of strings, set once in the constructor, which Gson writes out as the body of a
 * storage PUT.
 */
package de.rendavia.mticket.request.storage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body for the PUT of a single storage item, serialized as {"key": ..., "value": ...}.
 */
public class StorageItemPutRequestBody
{
    @Expose
    @SerializedName("key")
    private final String key;
    @Expose
    @SerializedName("value")
    private final String value;

    public StorageItemPutRequestBody(final String key, final String value)
    {
        this.key = key;
        this.value = value;
    }
}
