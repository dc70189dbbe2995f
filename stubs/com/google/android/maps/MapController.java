// Stand-in for the Google Maps v1 add-on, which no registry serves.
package com.google.android.maps;

/**
 * Moves its map view at once, without animation.
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}
}
