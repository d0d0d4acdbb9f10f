/*
 * A mutable place built with chained setters and read by the ticket library through the TMS
 * getters; each getter returns the stored value unchanged, or null if it was never set.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import android.location.Location;

import de.rendavia.mticket.TICKeosMobileShopLocation;

/**
 * A place handed to the ticket library: a station's id, name, region and position.
 */
public class ShopLocation implements TICKeosMobileShopLocation {
	private String id;
	private String name;
	private String region;
	/**
	 * transient keeps the position out of Java serialization and, by Gson's default, out of Gson
	 * output.
	 */
	private transient Location location;

	public ShopLocation setId(final String id) {
		this.id = id;
		return this;
	}

	public ShopLocation setName(final String name) {
		this.name = name;
		return this;
	}

	public ShopLocation setRegion(final String region) {
		this.region = region;
		return this;
	}

	public ShopLocation setLocation(final Location location) {
		this.location = location;
		return this;
	}

	@Override
	public Location getTMSGeoLocation() {
		return this.location;
	}

	@Override
	public String getTMSIdentifier() {
		return this.id;
	}

	@Override
	public String getTMSName() {
		return this.name;
	}

	@Override
	public String getTMSRegion() {
		return this.region;
	}

	/**
	 * All places of this app are stations of the timetable, which the library knows as type 0.
	 */
	@Override
	public int getTMSType() {
		return 0;
	}
}
