/*
 * Gson adapter that picks the concrete TicketAction class from the "action" string: the three
 * PRODUCT_TICKEOS_ actions map to TickeosTicketAction and the three PRODUCT_EXTERNAL_ actions map
 * to ProductTicketAction. Serialization dispatches on the runtime class the same way, so each
 * subclass is written with its own type.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import de.rendavia.mticket.model.ticket.action.ProductTicketAction;
import de.rendavia.mticket.model.ticket.action.TickeosTicketAction;
import de.rendavia.mticket.model.ticket.action.TicketAction;

import java.lang.reflect.Type;

/**
 * Deserializer and serializer for Ticket Actions
 *
 */
public class TicketActionAdapter implements JsonDeserializer, JsonSerializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonObject()) {
			JsonObject jsonObject = json.getAsJsonObject();
			if (jsonObject.has("action") && jsonObject.get("action").isJsonPrimitive()) {
				String action = jsonObject.get("action").getAsString();
				// Matching is exact and case-sensitive, e.g. "PRODUCT_TICKEOS_REBUY" yields
				// TickeosTicketAction while "product_tickeos_rebuy" yields null.
				if (action.equals("PRODUCT_TICKEOS_REBUY") || action.equals("PRODUCT_TICKEOS_CREATE_FAVORITE") || action.equals("PRODUCT_TICKEOS_PERSONAL_TOPSELLER")) {
					return context.deserialize(json, TickeosTicketAction.class);
				} else if (action.equals("PRODUCT_EXTERNAL_REBUY") || action.equals("PRODUCT_EXTERNAL_CREATE_FAVORITE") || action.equals("PRODUCT_EXTERNAL_PERSONAL_TOPSELLER")) {
					return context.deserialize(json, ProductTicketAction.class);
				}
			}
		}
		// Non-objects, a missing or non-primitive action value and any unrecognised action all
		// deserialize to null.
		return null;
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// A src that is not a TicketAction throws ClassCastException here.
		TicketAction ticketAction = (TicketAction) src;
		if (ticketAction instanceof TickeosTicketAction) {
			return context.serialize(ticketAction, TickeosTicketAction.class);
		} else if (ticketAction instanceof ProductTicketAction) {
			return context.serialize(ticketAction, ProductTicketAction.class);
		} else {
            // Any other TicketAction subclass, and a null src, is written as JSON null.
            return JsonNull.INSTANCE;
		}
	}

}
