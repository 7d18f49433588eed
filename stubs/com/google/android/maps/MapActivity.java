/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps) that the device supplied.
 * No registry serves a working copy; this keeps only what the app calls.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * The activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
