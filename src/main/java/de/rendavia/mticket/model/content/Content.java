/*
 * Holds one JSON element of server-defined shape as is; ContentAdapter wraps it on read and hands
 * it back unchanged on write.
 */
package de.rendavia.mticket.model.content;

import com.google.gson.JsonElement;

/**
 * Content whose shape the server decides; it keeps the JSON as it came, for ContentAdapter to
 * write back unchanged.
 */
public class Content {

    private final JsonElement json;

    public Content(JsonElement json) {
        this.json = json;
    }

    public JsonElement getJson() {
        return json;
    }
}
