package de.rendavia.mticket.fragment.debug.invocation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson for the arguments and results of recorded invocations. Null fields are written too, so a
 * recorded object shows every field.
 */
public final class DebugGsonProvider {

    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    private DebugGsonProvider() {
    }

    public static Gson getGson() {
        return gson;
    }
}
