/*
 * Converts product identifiers to JSON. Identifiers read from JSON give their full ordered member
 * set, and all others are reduced to type and service.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.lang.reflect.Type;

/**
 * Writes a product identifier as the object ProductIdentifierDeserializer reads: all members of
 * an identifier read from JSON, or type and service of any other identifier.
 */
public class ProductIdentifierSerializer implements JsonSerializer {

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		if (src == null) {
			return JsonNull.INSTANCE;
		}
		if (src instanceof ProductIdentifierDeserializer.JsonProductIdentifier) {
			// This is the same object that the identifier's equality and display string are built
			// from.
			return ((ProductIdentifierDeserializer.JsonProductIdentifier) src).toJson();
		}
		ProductIdentifier identifier = (ProductIdentifier) src;
		JsonObject json = new JsonObject();
		// A null type or service is added as a JSON null member. Whether it appears in the output
		// depends on the Gson instance's null handling.
		json.addProperty("type", identifier.getType());
		json.addProperty("service", identifier.getService());
		return json;
	}

}
