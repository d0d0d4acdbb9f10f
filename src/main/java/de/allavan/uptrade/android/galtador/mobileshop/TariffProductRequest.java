/*
 * Builds the product identifier afresh on each call from the three tariff values and then lets the
 * base class add validity and options, so setters called later change what the next call returns.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import com.google.gson.JsonObject;

/**
 * Asks the ticket library for the product of a tariff (key, zone, level) a journey named, with the
 * journey's validity, options and places; the product identifier is
 * {"type": "tariff", "tariff_key": ..., "tariff_zone": ..., "tariff_level": ...}.
 */
public class TariffProductRequest extends JourneyProductRequest<TariffProductRequest> {
	private String tariffKey;
	private String tariffZone;
	private String tariffLevel;

	public TariffProductRequest setTariffKey(final String tariffKey) {
		this.tariffKey = tariffKey;
		return this;
	}

	public TariffProductRequest setTariffZone(final String tariffZone) {
		this.tariffZone = tariffZone;
		return this;
	}

	public TariffProductRequest setTariffLevel(final String tariffLevel) {
		this.tariffLevel = tariffLevel;
		return this;
	}

	@Override
	public String getTMSProductIdentifier() {
		JsonObject identifier = new JsonObject();
		identifier.addProperty("type", "tariff");
		// Unset values are still written, as JSON nulls, so all three tariff keys are always
		// present.
		identifier.addProperty("tariff_key", this.tariffKey);
		identifier.addProperty("tariff_zone", this.tariffZone);
		identifier.addProperty("tariff_level", this.tariffLevel);
		return withRequestValues(identifier);
	}
}
