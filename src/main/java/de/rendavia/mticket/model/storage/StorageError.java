/*
 * Carries one error entry: a uid, a code, a reference of any type and a JSON data object. It is
 * compared and hashed over all four fields.
 */
package de.rendavia.mticket.model.storage;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class StorageError
{
    @SerializedName("errorUid")
    @Expose
    private String errorUid;
    @SerializedName("errorCode")
    @Expose
    private String errorCode;
    @SerializedName("ref")
    @Expose
    private Object ref;
    @SerializedName("data")
    @Expose
    private JsonObject data;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Compares against StorageError.class exactly, so only plain StorageError instances can be
        // equal.
        if (o == null || StorageError.class != o.getClass())
        {
            return false;
        }
        StorageError that = (StorageError) o;
        return Objects.equals(errorUid, that.errorUid) &&
                Objects.equals(errorCode, that.errorCode) &&
                Objects.equals(ref, that.ref) &&
                Objects.equals(data, that.data);
    }

    @Override public int hashCode()
    {
        return Objects.hash(errorUid, errorCode, ref, data);
    }

    @Override
    public String toString()
    {
        return "errorUid: " + errorUid + ", errorCode: " + errorCode + ", ref: " + ref + ", data: " + data;
    }
}
