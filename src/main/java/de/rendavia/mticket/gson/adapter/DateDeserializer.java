/*
 * Gson deserializer for dates: JSON strings are parsed with the pattern given at construction,
 * using the English locale and the active backend's time zone, and JSON numbers are taken as epoch
 * milliseconds. Anything else, or a string that fails to parse, yields null, with parse errors
 * logged.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * parses date from a string in a defined format
 *
 */
public class DateDeserializer implements JsonDeserializer {

	private DateFormat dateFormat;

	public DateDeserializer(String format) {
		this.dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		try {
			// If fetching the backend's time zone throws IllegalStateException, the error is
			// logged and the format keeps the default time zone of the JVM.
			this.dateFormat.setTimeZone(BackendRegistry.getActiveBackend().getTimeZone());
		} catch (IllegalStateException e) {
			LogCat.e("DateDeserializer", e.getMessage());
		}
	}

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		Date date = null;
		try {
			if (json.isJsonPrimitive()) {
				JsonPrimitive primitive = json.getAsJsonPrimitive();
				if (primitive.isString()) {
					date = this.dateFormat.parse(primitive.getAsString());
				} else if (primitive.isNumber()) {
					date = new Date(primitive.getAsLong());
				}
			}
		} catch (ParseException e) {
			LogCat.e("DateDeserializer", "deserialize " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		return date;
	}

}
