/*
 * Base of the shop product requests. The chained setters store validity, options and the two
 * places, and the library reads the places through the getters. A subclass builds its product
 * identifier as a JSON object and passes it to withRequestValues to get the final string. The type
 * parameter T is the subclass itself, so the setters return it and a chain keeps the subclass's
 * own setters.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import com.google.gson.JsonObject;

import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TICKeosMobileShopProductData;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A request for a product of the ticket library's shop with the journey's validity, options and
 * places; subclasses name the product identifier, to which validity and options are added.
 */
abstract class JourneyProductRequest<T extends JourneyProductRequest<T>> implements TICKeosMobileShopProductData {
	private String validity;
	private Map<String, String> options;
	private ShopLocation origin;
	private ShopLocation destination;

	/**
	 * The unchecked cast holds as long as each subclass names itself as T, as ShopProductRequest
	 * and TariffProductRequest do.
	 */
	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	public T setValidity(final String validity) {
		this.validity = validity;
		return self();
	}

	public T setOptions(final Map<String, String> options) {
		this.options = options;
		return self();
	}

	public T setOrigin(final ShopLocation origin) {
		this.origin = origin;
		return self();
	}

	public T setDestination(final ShopLocation destination) {
		this.destination = destination;
		return self();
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
	 * The identifier with the validity and options added.
	 */
	String withRequestValues(final JsonObject identifier) {
		// A null validity leaves the identifier without that key.
		if (this.validity != null) {
			identifier.addProperty("validity", this.validity);
		}
		// Null or empty options add no "options" member; otherwise each entry becomes a string
		// property, so the map class→1 gives "options": {"class": "1"}.
		if (this.options != null && !this.options.isEmpty()) {
			JsonObject values = new JsonObject();
			for (Map.Entry<String, String> option : this.options.entrySet()) {
				values.addProperty(option.getKey(), option.getValue());
			}
			identifier.add("options", values);
		}
		// The passed object is changed in place and then serialized, so callers should hand in a
		// fresh object.
		return identifier.toString();
	}
}
