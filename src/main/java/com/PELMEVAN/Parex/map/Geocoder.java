/*
 * A mutable latitude/longitude pair that is filled through setters and rendered as a "lat,lng"
 * string.
 */
package com.PELMEVAN.Parex.map;

/**
 * 经纬度坐标
 */
public class Geocoder {
	private double lat;
	private double lng;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * 返回 "lat,lng"
	 */
	public String getLatLng() {
		// Uses Java's double-to-string form, so whole numbers gain ".0": 1 and 2 give "1.0,2.0".
		return lat + "," + lng;
	}
}
