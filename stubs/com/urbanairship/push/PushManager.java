/*
 * Stand-in for the Urban Airship push SDK (com.urbanairship.push) that the app shipped with.
 * No push service is contacted; it keeps the state it is given, for this process only.
 */
package com.urbanairship.push;

public class PushManager {
	private static final PushManager sShared = new PushManager();

	private final PushPreferences mPreferences = new PushPreferences();

	public static PushManager shared() {
		return sShared;
	}

	public static void enablePush() {
		sShared.mPreferences.setPushEnabled(true);
	}

	public static void disablePush() {
		sShared.mPreferences.setPushEnabled(false);
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}
}
