/*
 * Each time the library asks for the identifier, the stored product id is turned into a JSON
 * object by parseIdentifier, and the base class then adds the request values to it.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Asks the ticket library for a product of its shop by the product id a journey named, with the
 * journey's validity, options and places. The id is the library's product identifier (a JSON
 * object); validity and options are added to it.
 */
public class ShopProductRequest extends JourneyProductRequest<ShopProductRequest> {
	private String productId;

	public ShopProductRequest setProductId(final String productId) {
		this.productId = productId;
		return this;
	}

	@Override
	public String getTMSProductIdentifier() {
		return withRequestValues(parseIdentifier(this.productId));
	}

	/**
	 * The id as a JSON object; an id that is no JSON object becomes {"ref": id}.
	 */
	static JsonObject parseIdentifier(final String id) {
		// A null id is not parsed and is stored under "ref" as given.
		if (id != null) {
			try {
				// Input that parses to an array or a primitive, such as "42" or "[1]", also falls
				// through to the ref object; a syntax error throws a JsonParseException, a
				// RuntimeException, which the catch turns into the same case.
				JsonElement element = JsonParser.parseString(id);
				if (element.isJsonObject()) {
					return element.getAsJsonObject();
				}
			} catch (RuntimeException e) {
				// not JSON: a plain reference
			}
		}
		JsonObject object = new JsonObject();
		object.addProperty("ref", id);
		return object;
	}
}
