/*
 * Holds three keys set through chained setters and gives them to the ticket library as the
 * reference, path and service of a relation; nothing is checked, so an unset key reaches the
 * library as null.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import de.rendavia.mticket.TICKeosMobileShopRelationData;

/**
 * Opens a preset product of the ticket library: the product key is the reference, the variant key
 * the path, and the context key the service (none: the backend's default service).
 */
public class PresetProductRequest implements TICKeosMobileShopRelationData {
	private String productKey;
	private String variantKey;
	private String contextKey;

	public PresetProductRequest setProductKey(final String productKey) {
		this.productKey = productKey;
		return this;
	}

	public PresetProductRequest setVariantKey(final String variantKey) {
		this.variantKey = variantKey;
		return this;
	}

	public PresetProductRequest setContextKey(final String contextKey) {
		this.contextKey = contextKey;
		return this;
	}

	@Override
	public String getTMSReference() {
		return this.productKey;
	}

	@Override
	public String getTMSPath() {
		return this.variantKey;
	}

	@Override
	public String getTMSService() {
		return this.contextKey;
	}
}
