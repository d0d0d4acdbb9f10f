/*
 * Base class for a display field's click behaviour and its part of the request JSON; subclasses
 * override one or both hooks, and the base leaves the JSON untouched.
 */
package de.rendavia.mticket.view.behavior;

import com.google.gson.JsonObject;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

/**
 * What a display field does when clicked and what it writes into the request JSON. The base does
 * neither.
 */
public abstract class Behavior {

    public void onItemClicked(FieldViewType viewType) {
    }

    /**
     * validationOnly and editFieldsOnly tell an override which fields to write; the base ignores
     * both flags and writes nothing.
     */
    public void addToJson(FieldViewType viewType, JsonObject json, boolean validationOnly, boolean editFieldsOnly) {
    }
}
