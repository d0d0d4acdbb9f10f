/*
 * Converts a storage answer into a StorageResponse by reading its two lists through the context,
 * with element types fixed by the type tokens. Storage and StorageError therefore get whatever
 * adapters the Gson instance has for them.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageError;
import de.rendavia.mticket.model.storage.StorageResponse;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads a storage answer {"storages": [...], "errors": [...]} into a StorageResponse; a missing
 * list stays null. An empty body reads as null.
 */
public class StorageResponseAdapter implements JsonDeserializer<StorageResponse> {

    /**
     * The anonymous TypeToken subclass keeps the generic argument at runtime. A plain List.class
     * would lose it, and the elements would not be read as Storage.
     */
    private static final Type STORAGE_LIST_TYPE = new TypeToken<List<Storage>>() {
    }.getType();
    private static final Type ERROR_LIST_TYPE = new TypeToken<List<StorageError>>() {
    }.getType();

    @Override
    public StorageResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonNull()) {
            return null;
        }
        // A top-level array or primitive is an error rather than null.
        if (!json.isJsonObject()) {
            throw new JsonParseException("Expected object, found " + json);
        }
        JsonObject object = json.getAsJsonObject();
        List<Storage> storages = context.deserialize(object.get("storages"), STORAGE_LIST_TYPE);
        List<StorageError> errors = context.deserialize(object.get("errors"), ERROR_LIST_TYPE);
        // Both lists are passed as read, so one answer can carry storages and errors together.
        return new StorageResponse(storages, errors);
    }
}
