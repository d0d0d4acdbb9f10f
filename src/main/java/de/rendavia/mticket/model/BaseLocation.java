/*
 * Empty common parent of place and addressable-item models; holds no state.
 */
package de.rendavia.mticket.model;

/**
 * Common base of the models that stand for a place or an addressable item (PlaceLocation,
 * Resource).
 */
public class BaseLocation {

    public BaseLocation() {
    }
}
