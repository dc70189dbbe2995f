// Stand-in for the Google Maps v1 add-on, which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map; it draws nothing and takes no tap unless a subclass does.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
