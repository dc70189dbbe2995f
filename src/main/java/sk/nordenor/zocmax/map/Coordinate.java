/*
 * Holds a map position as a GeoPoint in microdegrees, built from a latitude and longitude given in
 * degrees.
 */
package sk.nordenor.zocmax.map;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

public class Coordinate implements Serializable {

	private static final long serialVersionUID = -2779462973231193512L;
	/**
	 * Because the field is transient, a deserialized Coordinate has a null point until it is set
	 * again.
	 */
	private transient GeoPoint geoPoint = null;

	public Coordinate() {
	}

	public Coordinate(Double latitude, Double longitude) {
		this.geoPoint = toGeoPoint(latitude, longitude);
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public void setLatLong(Double latitude, Double longitude) {
		this.setGeoPoint(toGeoPoint(latitude, longitude));
	}

	public static GeoPoint toGeoPoint(Double latitude, Double longitude) {
		// Degrees are scaled by a million and truncated toward zero, so a latitude of 17.5 becomes
		// 17500000.
		Double lon = longitude * 1E6;
		Double lat = latitude * 1E6;
		return new GeoPoint(lat.intValue(), lon.intValue());
	}

}
