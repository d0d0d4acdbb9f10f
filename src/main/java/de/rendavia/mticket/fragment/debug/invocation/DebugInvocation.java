/*
 * Static helpers that build the JSON pieces of an invocation record: an arguments object seeded
 * with the caller's context class, a result object with a success flag, and a tree for any value.
 * All serialization uses the shared DebugGsonProvider instance, so records are written the same
 * way everywhere.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Builds the JSON parts of an invocation record for the public library calls.
 */
public final class DebugInvocation {

    private DebugInvocation() {
    }

    public static Gson getGson() {
        // Delegates so that this class and DebugGsonProvider never use two different Gson
        // settings.
        return DebugGsonProvider.getGson();
    }

    /**
     * The arguments object of a call; it starts with the kind of context the caller passed.
     */
    public static JsonObject createInvocationObject(Context context) {
        JsonObject object = new JsonObject();
        // Only the class name of the context is stored, never the context object. A null context
        // becomes a JSON null property.
        object.addProperty("context", context != null ? context.getClass().getName() : null);
        return object;
    }

    /**
     * The result object of a call, telling whether it succeeded.
     */
    public static JsonObject createResultObject(boolean success) {
        JsonObject object = new JsonObject();
        object.addProperty("success", success);
        return object;
    }

    public static JsonElement toJsonElement(Object data) {
        // A null value becomes JsonNull, so callers always get an element they can add to a
        // record.
        return data != null ? getGson().toJsonTree(data) : JsonNull.INSTANCE;
    }
}
