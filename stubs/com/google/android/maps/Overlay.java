/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps) that the device supplied.
 * No registry serves a working copy; this keeps only what the app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something laid over a MapView: drawn over the map and offered its taps.
 */
public abstract class Overlay {

	/** Draws this overlay on the map; the shadow pass is not made here. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap on the map at the given point. Returns true when this overlay handled it, which stops
	 * the MapView from offering it to the overlays beneath.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
