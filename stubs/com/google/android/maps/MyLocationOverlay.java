/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps) that the device supplied.
 * No registry serves a working copy; this keeps only what the app calls.
 */
package com.google.android.maps;

import android.content.Context;

/**
 * The overlay that marks the device's own position. The map is not drawn here, so it only keeps
 * whether it is switched on.
 */
public class MyLocationOverlay extends Overlay {
	private boolean mEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		mEnabled = true;
		// Always true here; the real overlay returns true only when a location provider could be
		// enabled.
		return true;
	}

	public void disableMyLocation() {
		mEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return mEnabled;
	}
}
