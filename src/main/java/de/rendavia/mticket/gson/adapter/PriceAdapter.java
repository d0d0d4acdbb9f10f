/*
 * Converts between Price and JSON in both directions. A primitive is read as the amount alone, and
 * an object as an optional amount and currency. Number format errors from either path are wrapped
 * in a JsonParseException that names the input.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.price.Price;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * Reads a price either as an object {"amount": "2.50", "currency": "EUR"} or as a bare amount
 * (number or numeric string) without a currency. Writes the object form.
 */
public class PriceAdapter implements JsonDeserializer, JsonSerializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonNull()) {
			return null;
		}
		try {
			if (json.isJsonPrimitive()) {
				// A numeric string such as "2.50" keeps its scale of 2. A boolean or non-numeric
				// string throws NumberFormatException, which is wrapped below.
				return new Price(json.getAsBigDecimal(), null);
			}
			if (json.isJsonObject()) {
				JsonObject object = json.getAsJsonObject();
				// Amount and currency may each be absent or null, so {"currency": "EUR"} gives a
				// Price with a null amount.
				BigDecimal amount = GsonProvider.isJsonNull(object.get("amount")) ? null : object.get("amount").getAsBigDecimal();
				String currency = GsonProvider.isJsonNull(object.get("currency")) ? null : object.get("currency").getAsString();
				return new Price(amount, currency);
			}
		} catch (NumberFormatException e) {
			throw new JsonParseException("invalid price: " + json, e);
		}
		// Reached only for arrays.
		throw new JsonParseException("Expected price, found " + json);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		Price price = (Price) src;
		JsonObject object = new JsonObject();
		if (price.getAmount() != null) {
			// Written as a string in plain notation, so an amount of 1E+2 is written as "100" and
			// 2.50 as "2.50", keeping the scale.
			object.addProperty("amount", price.getAmount().toPlainString());
		}
		// Null members are left out rather than written as JSON null, so a Price with neither
		// gives {}.
		if (price.getCurrency() != null) {
			object.addProperty("currency", price.getCurrency());
		}
		return object;
	}

}
