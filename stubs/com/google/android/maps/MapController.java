/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps) that the device supplied.
 * No registry serves a working copy; this keeps only what the app calls.
 */
package com.google.android.maps;

/**
 * Moves and zooms the MapView it belongs to.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** Returns the zoom level in effect, kept within 1..MapView.MAX_ZOOM. */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}
}
