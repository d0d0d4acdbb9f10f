/*
 * Gson deserializer for ContentMap values: JSON null gives null, a JSON object is filled into a
 * fresh ContentMap by GsonObjectMapper.fromJsonObject, and any other element, such as an array or
 * primitive, throws JsonParseException.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.gson.GsonObjectMapper;
import de.rendavia.mticket.model.ContentMap;

import java.lang.reflect.Type;

/**
 * Deserializes ContentMap model contents
 *
 */
public class ModelDeserializer implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		ContentMap contentMap = null;
		if (json.isJsonNull()) {
			contentMap = null;
		} else if (json.isJsonObject()) {
			contentMap = new ContentMap();
			// The mapper's return value, cast back to ContentMap, is what gets returned.
			contentMap = (ContentMap) GsonObjectMapper.fromJsonObject(json.getAsJsonObject(), contentMap);
		} else {
			throw new JsonParseException("Expected object, found " + json);
		}
		return contentMap;
	}

}
