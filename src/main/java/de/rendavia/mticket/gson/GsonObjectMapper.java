/*
 * Converts a Gson element tree into maps, lists and boxed scalars by recursion. fromJsonObject
 * walks the members of an object and hands each value to toValue. toValue calls back into
 * fromJsonObject for nested objects and into itself for array items. The caller owns the top-level
 * map, and every nested object gets a new HashMap.
 */
package de.rendavia.mticket.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a Gson JSON tree onto plain Java values: objects become maps, arrays lists, strings
 * String, booleans Boolean, numbers Long when integral and Double otherwise, JSON null null.
 */
public class GsonObjectMapper {

    /**
     * Puts every member of the object into the given map and returns that map.
     */
    public static Map<String, Object> fromJsonObject(JsonObject object, Map<String, Object> target) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // Keys already in target are replaced by the JSON value and other keys stay, so target
            // must accept puts.
            target.put(entry.getKey(), toValue(entry.getValue()));
        }
        return target;
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return fromJsonObject(element.getAsJsonObject(), new HashMap<String, Object>());
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement item : array) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            // Integral check: 2.0 strips to 2 (scale 0) and gives Long 2. 100 strips to 1E+2
            // (scale -2) and still counts as integral. 1.5 keeps scale 1 and goes to Double.
            if (number.stripTrailingZeros().scale() <= 0) {
                try {
                    return number.longValueExact();
                } catch (ArithmeticException e) {
                    return number.doubleValue();
                }
            }
            return number.doubleValue();
        }
        // Only string primitives reach this point.
        return primitive.getAsString();
    }
}
