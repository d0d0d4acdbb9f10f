/*
 * Wraps the resource list of the answer; the field has no initializer, so getResources returns
 * null when nothing filled it.
 */
package de.rendavia.mticket.model.resource;

import java.util.List;

/**
 * Answer of the resource request: the backend's resources, each to be fetched from its URL.
 */
public class ResourceResponse {

    private List<Resource> resources;

    public ResourceResponse() {
    }

    public List<Resource> getResources() {
        return resources;
    }
}
