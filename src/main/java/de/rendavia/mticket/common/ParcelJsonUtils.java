/*
 * Writes a Gson JSON tree into an Android Parcel and reads it back. Each element is written as an
 * int type tag followed by its payload. Arrays and objects write their size and then their
 * children recursively, and objects put each member name before its value. readJsonElement must
 * consume fields in exactly the order writeJsonElement produced them.
 */
package de.rendavia.mticket.common;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.Set;

public class ParcelJsonUtils {
    // type tags: 0 null, 1 number, 2 string, 3 boolean, 4 array, 5 object
    public static JsonElement readJsonElement(Parcel in) {
        int type = in.readInt();
        switch (type) {
            case 0:
                return JsonNull.INSTANCE;
            case 1:
                // Numbers use Parcel's Serializable support, so a Number is written and read back
                // as the serialized object rather than converted to one primitive type.
                return new JsonPrimitive((Number) in.readSerializable());
            case 2:
                return new JsonPrimitive(in.readString());
            case 3:
                // Booleans travel as an int; 0 is false and any other value is true.
                return new JsonPrimitive(in.readInt() != 0);
            case 4:
                int nElements = in.readInt();
                JsonArray a = new JsonArray();
                // The loop counts down only to repeat nElements times; elements are appended in
                // the order they were written.
                for (int i = nElements - 1; i >= 0; i--) {
                    a.add(readJsonElement(in));
                }
                return a;
            case 5:
                int nMembers = in.readInt();
                JsonObject o = new JsonObject();
                for (int i2 = nMembers - 1; i2 >= 0; i2--) {
                    // The name is read before the value, matching the write order. A repeated name
                    // replaces the earlier value in the JsonObject.
                    o.add(in.readString(), readJsonElement(in));
                }
                return o;
            default:
                // An unknown tag, for example from reading at the wrong parcel position, fails the
                // read instead of guessing.
                throw new BadParcelableException("invalid type: " + type);
        }
    }

    public static void writeJsonElement(JsonElement element, Parcel out) {
        // A Java null and a JSON null both write tag 0, so both read back as JsonNull.INSTANCE.
        if (element == null || element.isJsonNull()) {
            out.writeInt(0);
        } else if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            if (p.isNumber()) {
                out.writeInt(1);
                out.writeSerializable(p.getAsNumber());
            } else if (p.isBoolean()) {
                // A boolean is written as 1 or 0 after its tag.
                out.writeInt(3);
                out.writeInt(p.getAsBoolean() ? 1 : 0);
            } else if (p.isString()) {
                out.writeInt(2);
                out.writeString(p.getAsString());
            } else {
                throw new InvalidParameterException("primitive element has unknown type: " + element);
            }
        } else if (element.isJsonArray()) {
            out.writeInt(4);
            JsonArray a = element.getAsJsonArray();
            // The size goes before the items so the reader knows how many elements to read.
            out.writeInt(a.size());
            for (JsonElement item : a) {
                writeJsonElement(item, out);
            }
        } else if (element.isJsonObject()) {
            out.writeInt(5);
            Set<Map.Entry<String, JsonElement>> entrySet = element.getAsJsonObject().entrySet();
            // The member count comes first; entries follow in the object's iteration order.
            out.writeInt(entrySet.size());
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                out.writeString((String) entry.getKey());
                writeJsonElement((JsonElement) entry.getValue(), out);
            }
        } else {
            throw new InvalidParameterException("element has unknown type: " + element);
        }
    }
}
