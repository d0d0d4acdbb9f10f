/*
 * Turns a payment app JSON object into a model that keeps the object itself, and turns it back by
 * returning that object. deserialize checks the shape and reads "type", then hands both to create.
 * Subclasses override create to build a different model class from the same input.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import de.rendavia.mticket.model.payment.app.PaymentApp;

import java.lang.reflect.Type;

/**
 * Reads a PaymentApp from its JSON object, taking the "type" member and keeping the whole object;
 * writes the object back unchanged. JSON null reads as null. PaymentAppDataAdapter reads a
 * PaymentAppData the same way.
 */
public class PaymentAppAdapter implements JsonDeserializer<PaymentApp>, JsonSerializer<PaymentApp> {

    @Override
    public PaymentApp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonNull()) {
            return null;
        }
        if (!json.isJsonObject()) {
            throw new JsonParseException("Expected object, found " + json);
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement type = object.get("type");
        // A missing or null "type" is passed as null, and a number such as 5 is passed as its text
        // "5".
        return create(type == null || type.isJsonNull() ? null : type.getAsString(), object);
    }

    protected PaymentApp create(String type, JsonObject json) {
        return new PaymentApp(type, json);
    }

    @Override
    public JsonElement serialize(PaymentApp src, Type typeOfSrc, JsonSerializationContext context) {
        // Returns the stored object itself, so the output is exactly what was read, including
        // members the model doesn't read.
        return src.getJson();
    }
}
