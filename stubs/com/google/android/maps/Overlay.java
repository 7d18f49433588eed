/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps) that the device supplied.
 * No registry serves a working copy; this keeps only what the app calls.
 */
package com.google.android.maps;

/**
 * Something laid over a MapView. The map is not drawn here, so an overlay only takes taps.
 */
public abstract class Overlay {

	/**
	 * A tap on the map at the given point. Returns true when this overlay handled it, which stops
	 * the MapView from offering it to the overlays beneath.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
