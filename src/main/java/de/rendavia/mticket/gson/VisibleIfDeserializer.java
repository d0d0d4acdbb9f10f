/*
 * Gson deserializer that turns a field's visibility JSON object into a content object for one
 * fixed FieldViewType, chosen by its "type" string: always, never, on-demand content taken from
 * the view type, or content conditioned on a pattern applied to another field. Anything that isn't
 * an object with a primitive "type", or has an unknown type, yields null.
 */
package de.rendavia.mticket.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.PatternHelper;
import de.rendavia.mticket.view.viewtypes.FieldViewType;
import de.rendavia.mticket.view.viewtypes.content.AlwaysVisibleContent;
import de.rendavia.mticket.view.viewtypes.content.ConditionalContent;
import de.rendavia.mticket.view.viewtypes.content.NeverVisibleContent;

import java.lang.reflect.Type;

/**
 * VisibleIfDeserializer class for reading the visibility condition of a view type field
 *
 */
public class VisibleIfDeserializer implements JsonDeserializer {

	private FieldViewType viewType;

	/**
	 * Every content object returned is built from or taken from this view type, so it must be
	 * present.
	 */
	public VisibleIfDeserializer(FieldViewType viewType) {
		if (viewType == null) {
			throw new IllegalArgumentException("viewType can not be null");
		}
		this.viewType = viewType;
	}

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonObject()) {
			JsonObject visibleIf = json.getAsJsonObject();
			if (visibleIf.has("type") && visibleIf.get("type").isJsonPrimitive()) {
				String type = visibleIf.get("type").getAsString();
				if ("always".equals(type)) {
					return new AlwaysVisibleContent(viewType);
				} else if ("never".equals(type)) {
					return new NeverVisibleContent(viewType);
				} else if ("on_demand".equals(type)) {
					return viewType.getOnDemandContent();
				} else if ("condition".equals(type)) {
					String pattern = visibleIf.get("pattern").getAsString();
					String field = visibleIf.get("field").getAsString();
					return new ConditionalContent(viewType, PatternHelper.compile(pattern), field);
				} else {
					// Unknown types are only logged and fall through to the null return instead of
					// throwing.
					LogCat.e("VisibleIfDeserializer", "deserialize: unkown type=" + type);
				}
			}
		}
		return null;
	}

}
