package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import de.rendavia.mticket.model.payment.app.PaymentAppData;

import java.lang.reflect.Type;

/**
 * Reads a PaymentAppData from its JSON object, taking the "type" member and keeping the whole object;
 * writes the object back unchanged. JSON null reads as null.
 */
public class PaymentAppDataAdapter implements JsonDeserializer<PaymentAppData>, JsonSerializer<PaymentAppData> {

    @Override
    public PaymentAppData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonNull()) {
            return null;
        }
        if (!json.isJsonObject()) {
            throw new JsonParseException("Expected object, found " + json);
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement type = object.get("type");
        return new PaymentAppData(type == null || type.isJsonNull() ? null : type.getAsString(), object);
    }

    @Override
    public JsonElement serialize(PaymentAppData src, Type typeOfSrc, JsonSerializationContext context) {
        return src.getJson();
    }
}
