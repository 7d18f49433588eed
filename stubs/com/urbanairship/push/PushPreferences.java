/*
 * Stand-in for the Urban Airship push SDK (com.urbanairship.push) that the app shipped with.
 * No push service is contacted; it keeps the state it is given, for this process only.
 */
package com.urbanairship.push;

/**
 * The push settings: whether notifications come, and whether they ring and vibrate.
 */
public class PushPreferences {
	private boolean mPushEnabled;
	private boolean mSoundEnabled;
	private boolean mVibrateEnabled;

	void setPushEnabled(boolean enabled) {
		mPushEnabled = enabled;
	}

	public boolean isPushEnabled() {
		return mPushEnabled;
	}

	public void setSoundEnabled(boolean enabled) {
		mSoundEnabled = enabled;
	}

	public boolean isSoundEnabled() {
		return mSoundEnabled;
	}

	public void setVibrateEnabled(boolean enabled) {
		mVibrateEnabled = enabled;
	}

	public boolean isVibrateEnabled() {
		return mVibrateEnabled;
	}
}
