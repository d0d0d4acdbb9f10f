/*
 * Reads one header column in two passes. First, columnClassFor maps the "type" text to a class and
 * the context reads the whole object into it. Then, for animated columns, the nested "animation"
 * object is read into a parameter class chosen by its own "type" and set on the column. Both
 * passes read their type through getString, which tolerates absent and non-primitive members.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.AnimationTicket;
import de.rendavia.mticket.model.ticket.ColoredTicketState;
import de.rendavia.mticket.model.ticket.CountdownTicket;
import de.rendavia.mticket.model.ticket.IndicatorTicket;
import de.rendavia.mticket.model.ticket.ListTicketState;
import de.rendavia.mticket.model.ticket.TicketHeaderAcceleratorContent;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimatedContent;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;
import de.rendavia.mticket.model.ticket.TicketHeaderClockContent;
import de.rendavia.mticket.model.ticket.TicketHeaderColumn;
import de.rendavia.mticket.model.ticket.TicketHeaderImageContent;
import de.rendavia.mticket.model.ticket.TicketHeaderStateContent;
import de.rendavia.mticket.model.ticket.TicketHeaderTextContent;

import java.lang.reflect.Type;

/**
 * Deserializer for header columns. The class is chosen from the "type" string: text, countdown,
 * elapsed, color, gradient, clock, image, animation, accelerator, indicator. An animation reads
 * its parameters from "animation", whose own "type" is "circular" or (by default) linear. JSON
 * null, a missing type or an unknown type yields null.
 */
public class TicketHeaderColumnAdapter implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// Arrays and primitives also yield null, with no log.
		if (!json.isJsonObject()) {
			return null;
		}
		JsonObject object = json.getAsJsonObject();
		// Case matters, so "Text" matches no class.
		String type = getString(object, "type");
		Class<? extends TicketHeaderColumn> columnClass = columnClassFor(type);
		if (columnClass == null) {
			// Logged as an error, unlike TickeosModelAdapter's warning. The caller gets null and
			// must handle it.
			LogCat.e("TicketHeaderColumnAdapter", "unknown header column type " + type);
			return null;
		}
		// The column is read from the full object first, so the animation step below works on an
		// already built column.
		TicketHeaderColumn column = context.deserialize(json, columnClass);
		// Applies to any TicketHeaderAnimatedContent, including subclasses. A missing or
		// non-object "animation" leaves the column as the context read it.
		if (column instanceof TicketHeaderAnimatedContent && object.has("animation") && object.get("animation").isJsonObject()) {
			JsonObject animation = object.getAsJsonObject("animation");
			Object params;
			// Any other animation type, including a missing one, reads as AnimationTicket: both
			// {"type": "linear"} and {} do.
			if ("circular".equals(getString(animation, "type"))) {
				params = context.deserialize(animation, TicketHeaderAnimationParamsCircular.class);
			} else {
				params = context.deserialize(animation, AnimationTicket.class);
			}
			((TicketHeaderAnimatedContent) column).setAnimation(params);
		}
		return column;
	}

	private static String getString(JsonObject object, String key) {
		// A number gives its text, so 3 gives "3". An object, array or JSON null gives null.
		if (object.has(key) && object.get(key).isJsonPrimitive()) {
			return object.get(key).getAsString();
		}
		return null;
	}

	private static Class<? extends TicketHeaderColumn> columnClassFor(String type) {
		// A switch on a null String throws NullPointerException, so null is handled first.
		if (type == null) {
			return null;
		}
		switch (type) {
			case "text":
				return TicketHeaderTextContent.class;
			case "countdown":
				return CountdownTicket.class;
			case "elapsed":
				return TicketHeaderStateContent.class;
			case "color":
				return ColoredTicketState.class;
			case "gradient":
				return ListTicketState.class;
			case "clock":
				return TicketHeaderClockContent.class;
			case "image":
				return TicketHeaderImageContent.class;
			case "animation":
				return TicketHeaderAnimatedContent.class;
			case "accelerator":
				return TicketHeaderAcceleratorContent.class;
			case "indicator":
				return IndicatorTicket.class;
			default:
				// Unknown types give null, which deserialize logs.
				return null;
		}
	}

}
