/*
 * Chooses between two header models by whether a "global" member is present, and lets the context
 * read the chosen class.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.model.ticket.TicketHeader2;
import de.rendavia.mticket.model.ticket.TicketStateId;

import java.lang.reflect.Type;

/**
 * Deserializer for ticket headers. An object with a "global" layout is a TicketHeader2, any other
 * object a TicketStateId. JSON null yields null.
 */
public class TicketHeaderAdapter implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonNull()) {
			return null;
		}
		if (!json.isJsonObject()) {
			throw new JsonParseException("Expected object, found " + json);
		}
		// Only presence counts, so "global": null still selects TicketHeader2.
		if (json.getAsJsonObject().has("global")) {
			return context.deserialize(json, TicketHeader2.class);
		}
		// TicketStateId must not itself be bound to this adapter, or this call would re-enter it.
		return context.deserialize(json, TicketStateId.class);
	}

}
