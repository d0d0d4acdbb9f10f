/*
 * Gives each request model a toJson that writes its fields, subclass fields included, with the
 * shared Gson instance.
 */
package de.rendavia.mticket.model;

import de.rendavia.mticket.common.GsonProvider;

/**
 * Base of the models that are sent as a request body.
 */
public abstract class ModelBase {

    /**
     * Serializes this model with the shared Gson instance.
     */
    public String toJson() {
        return GsonProvider.getGson().toJson(this);
    }
}
