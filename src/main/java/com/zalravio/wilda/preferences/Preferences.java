/*
 * Wraps the app-private SharedPreferences file named by PREFS_FILE in static helpers that read and
 * write string, int and boolean values, remove one key or clear the whole file. Each helper
 * fetches the file afresh from the given Context and logs the key and value before a write or
 * after a read, so stored values show up in verbose logs. Every write opens its own editor and
 * commits at once, so calls are never batched.
 */
package com.zalravio.wilda.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Preferences {

  private static final String TAG = "WildAPreferences";

  public static final String PREFS_FILE = "preferences";

  /**
   * Looked up on each call rather than cached, so any Context of the app reaches the same file.
   */
  private static SharedPreferences getPrefs(final Context context) {
    return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
  }

  public static void write(final Context context, final String key,
      final String value) {
    Log.v(TAG, String.format("Writing (%s: %s)", key, value));
    // commit() writes synchronously, so the value is on disk when this returns.
    getPrefs(context).edit().putString(key, value).commit();
  }

  public static void writeInt(final Context context, final String key,
      final int value) {
    Log.v(TAG, String.format("Writing int (%s: %d)", key, value));
    getPrefs(context).edit().putInt(key, value).commit();
  }

  public static String read(final Context context, final String key) {
    // Null stands for an absent key, so callers must check for it.
    final String value = getPrefs(context).getString(key, null);
    Log.v(TAG, String.format("Reading (%s: %s)", key, value));
    return value;
  }

  public static int readInt(final Context context, final String key,
      final int defaultValue) {
    final int value = getPrefs(context).getInt(key, defaultValue);
    Log.v(TAG, String.format("Reading int (%s: %d)", key, value));
    return value;
  }

  /**
   * Read a boolean value from preferences, if not set, this method shall always
   * return false.
   */
  public static boolean readBoolean(final Context context, final String key) {
    return readBoolean(context, key, false);
  }

  /**
   * Read a boolean value from preferences
   */
  public static boolean readBoolean(final Context context, final String key,
      final boolean defaultValue) {
    final boolean value = getPrefs(context).getBoolean(key, defaultValue);
    Log.v(TAG, String.format("Reading boolean (%s: %s)", key, value));
    return value;
  }

  public static void writeBoolean(final Context context, final String key,
      final boolean value) {
    Log.v(TAG, String.format("Writing boolean (%s: %s)", key, value));
    getPrefs(context).edit().putBoolean(key, value).commit();
  }

  // Erase preference.
  public static void remove(final Context context, final String key) {
    Log.v(TAG, String.format("Removing settings for key '%s'", key));
    getPrefs(context).edit().remove(key).commit();
  }

  // Erase preferences.
  public static void erase(final Context context) {
    Log.w(TAG, "Erasing all preferences!");
    // Clears only this file; other preference files keep their keys.
    getPrefs(context).edit().clear().commit();
  }
}
