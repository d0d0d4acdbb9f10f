/*
 * Converts JSON to Integer by reading every primitive as text, trimming it and parsing it with
 * Integer.valueOf. Booleans are mapped before that, and objects or arrays fail.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads Integer values that the backend sends as numbers, numeric strings or booleans. An empty
 * string or JSON null yields null; true is 1 and false 0. Writes plain numbers.
 */
public class IntegerAdapter implements JsonDeserializer, JsonSerializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonNull()) {
			return null;
		}
		if (!json.isJsonPrimitive()) {
			throw new JsonParseException("Expected integer, found " + json);
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean() ? 1 : 0;
		}
		// Numbers go through their text too. " 12 " parses to 12, while 3.0 or 3000000000 fail
		// Integer.valueOf and become a JsonParseException.
		String value = primitive.getAsString().trim();
		if (value.isEmpty()) {
			return null;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new JsonParseException("invalid integer: " + value, e);
		}
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// src must be an Integer, or the cast fails.
		return new JsonPrimitive((Integer) src);
	}

}
