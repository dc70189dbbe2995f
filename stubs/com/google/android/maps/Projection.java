// Stand-in for the Google Maps v1 add-on, which no registry serves.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between positions and the pixels of a map view.
 */
public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
