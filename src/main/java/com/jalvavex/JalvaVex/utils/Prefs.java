/*
 * Preference keys for the app, with an erase that keeps the server setting.
 */
package com.jalvavex.JalvaVex.utils;

import android.content.Context;

import com.zalravio.wilda.preferences.Preferences;

public class Prefs extends Preferences {

	public static final String COOKIE = "cookie";
	public static final String USER_ID = "userId";
	public static final String USER_DATA = "userData";
	public static final String LH_SERVER = "server";
	
	public static final boolean NOT_LOGGED_CAN_SEE_PROFILE = false;

	public static void erase(Context context) {
		// The server value is read before the wipe and written back after it, so erasing leaves it
		// in place.
		String server = read(context, LH_SERVER);
		
		Preferences.erase(context);
		
		write(context, LH_SERVER, server);
	}
	

}
