package de.allavan.uptrade.android.galtador.mobileshop;

import com.google.gson.JsonObject;

import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TICKeosMobileShopProductData;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Asks the ticket library for the product of a tariff (key, zone, level) a journey named, with the
 * journey's validity, options and places; the product identifier is
 * {"type": "tariff", "tariff_key": ..., "tariff_zone": ..., "tariff_level": ...}.
 */
public class TariffProductRequest implements TICKeosMobileShopProductData {
	private String tariffKey;
	private String tariffZone;
	private String tariffLevel;
	private String validity;
	private Map<String, String> options;
	private ShopLocation origin;
	private ShopLocation destination;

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

	public TariffProductRequest setValidity(final String validity) {
		this.validity = validity;
		return this;
	}

	public TariffProductRequest setOptions(final Map<String, String> options) {
		this.options = options;
		return this;
	}

	public TariffProductRequest setOrigin(final ShopLocation origin) {
		this.origin = origin;
		return this;
	}

	public TariffProductRequest setDestination(final ShopLocation destination) {
		this.destination = destination;
		return this;
	}

	@Override
	public String getTMSProductIdentifier() {
		JsonObject identifier = new JsonObject();
		identifier.addProperty("type", "tariff");
		identifier.addProperty("tariff_key", this.tariffKey);
		identifier.addProperty("tariff_zone", this.tariffZone);
		identifier.addProperty("tariff_level", this.tariffLevel);
		ShopProductRequest.addRequestValues(identifier, this.validity, this.options);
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

	@Override
	public BigDecimal getTMSPrice() {
		return null;
	}

	@Override
	public String getTMSCurrencyCode() {
		return null;
	}
}
