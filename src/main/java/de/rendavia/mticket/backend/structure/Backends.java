/*
 * Holds the backend list that Gson reads from the JSON key "backends"; if that key is absent, the
 * list stays the initial empty one.
 */
package de.rendavia.mticket.backend.structure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend configuration: the list of backends the licence allows.
 */
public class Backends {

    @SerializedName("backends")
    private List<Backend> backends = new ArrayList<>();

    public List<Backend> getBackends() {
        // Returns the field itself, so a caller's changes alter this object.
        return backends;
    }
}
