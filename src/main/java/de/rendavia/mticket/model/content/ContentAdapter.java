/*
 * Gson adapter pair that maps Content to and from its raw JSON element, so no part of the content
 * is parsed or lost on a round trip.
 */
package de.rendavia.mticket.model.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads and writes Content as its raw JSON. JSON null reads as null.
 */
public class ContentAdapter implements JsonDeserializer<Content>, JsonSerializer<Content> {

    @Override
    public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // JSON null gives a null Content rather than a Content wrapping JsonNull, so callers test
        // the reference.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        return new Content(json);
    }

    @Override
    public JsonElement serialize(Content src, Type typeOfSrc, JsonSerializationContext context) {
        // A Content built with a null element writes as JSON null, which deserialize turns back
        // into null.
        return src.getJson() == null ? JsonNull.INSTANCE : src.getJson();
    }
}
