/*
 * Formats distances in whole meters, switching to kilometers from 1000 m up.
 */
package com.jalvavex.JalvaVex.utils;

import android.location.Location;

public class Distance {
	
	public static String getDistance(Location loc1, Location loc2) {
		return i18nFromMeters(Math.round(loc1.distanceTo(loc2)));
	}

	public static String i18nFromMeters(long m) {
		if (m >= 1000) {
			// Integer division truncates: 1999 m gives "1km".
			return String.valueOf(m/1000) + "km";
		} else {
			return String.valueOf(m) + "m";
		}
	}
	
}
