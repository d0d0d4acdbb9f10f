package de.allavan.uptrade.android.galtador.mobileshop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TICKeosMobileShopProductData;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Asks the ticket library for a product of its shop by the product id a journey named, with the
 * journey's validity, options and places. The id is the library's product identifier (a JSON
 * object); validity and options are added to it.
 */
public class ShopProductRequest implements TICKeosMobileShopProductData {
	private String productId;
	private String validity;
	private Map<String, String> options;
	private ShopLocation origin;
	private ShopLocation destination;

	public ShopProductRequest setProductId(final String productId) {
		this.productId = productId;
		return this;
	}

	public ShopProductRequest setValidity(final String validity) {
		this.validity = validity;
		return this;
	}

	public ShopProductRequest setOptions(final Map<String, String> options) {
		this.options = options;
		return this;
	}

	public ShopProductRequest setOrigin(final ShopLocation origin) {
		this.origin = origin;
		return this;
	}

	public ShopProductRequest setDestination(final ShopLocation destination) {
		this.destination = destination;
		return this;
	}

	@Override
	public String getTMSProductIdentifier() {
		JsonObject identifier = parseIdentifier(this.productId);
		addRequestValues(identifier, this.validity, this.options);
		return identifier.toString();
	}

	@Override
	public TICKeosMobileShopLocation getTMSOrigin() {
		return this.origin;
	}

	@Override
	public TICKeosMobileShopLocation getTMSDestination() {
		return this.destination;
	}

	/**
	 * The price is the shop's; the request names none.
	 */
	@Override
	public BigDecimal getTMSPrice() {
		return null;
	}

	@Override
	public String getTMSCurrencyCode() {
		return null;
	}

	/**
	 * The id as a JSON object; an id that is no JSON object becomes {"ref": id}.
	 */
	static JsonObject parseIdentifier(final String id) {
		if (id != null) {
			try {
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

	static void addRequestValues(final JsonObject identifier, final String validity, final Map<String, String> options) {
		if (validity != null) {
			identifier.addProperty("validity", validity);
		}
		if (options != null && !options.isEmpty()) {
			JsonObject values = new JsonObject();
			for (Map.Entry<String, String> option : options.entrySet()) {
				values.addProperty(option.getKey(), option.getValue());
			}
			identifier.add("options", values);
		}
	}
}
