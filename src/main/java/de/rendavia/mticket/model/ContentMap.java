/*
 * A HashMap from JSON keys to plain Java values, so free-form objects need no model class.
 */
package de.rendavia.mticket.model;

import java.util.HashMap;

/**
 * Free-form JSON object content, read by ModelDeserializer into plain Java values (String,
 * Number, Boolean, nested maps and lists).
 */
public class ContentMap extends HashMap<String, Object> {

    public ContentMap() {
    }
}
