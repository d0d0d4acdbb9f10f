/*
 * Dispatches one Tickeos tree entry to its concrete model class by its "type" member, leaving the
 * reading of the members to the context.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosCategory;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosModel;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosProduct;

import java.lang.reflect.Type;

/**
 * Picks the TickeosModel class from the "type" member: "category" or "product". A non-object, a
 * missing type or an unknown type yields null, which CategoryTreeDeserializer drops.
 */
public class TickeosModelAdapter implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonObject()) {
			JsonObject object = json.getAsJsonObject();
			// A non-primitive type, such as an object, is treated as missing and isn't logged. A
			// number is compared as its text.
			if (object.has("type") && object.get("type").isJsonPrimitive()) {
				String type = object.get("type").getAsString();
				if (TickeosModel.TYPE_CATEGORY.equals(type)) {
					// The concrete class must not be bound to this adapter, or this call would
					// come straight back here.
					return context.deserialize(json, TickeosCategory.class);
				} else if (TickeosModel.TYPE_PRODUCT.equals(type)) {
					return context.deserialize(json, TickeosProduct.class);
				}
				// Unknown types are logged as warnings and then fall through to null.
				LogCat.w("TickeosModelAdapter", "deserialize: unknown type=" + type);
			}
		}
		return null;
	}

}
