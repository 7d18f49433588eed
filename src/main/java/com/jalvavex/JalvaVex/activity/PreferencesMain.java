/*
 * Builds the settings screen from R.xml.pref_main and attaches change listeners that apply each
 * choice as soon as it is made. The server choice is offered only in debug builds. There, picking
 * a different server stores it, sets Protocol.HOST, logs the user out and returns to the
 * dashboard. The three notification switches pass their new values to the Urban Airship
 * PushManager, and the about entry shows the installed version name.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

/**
 * Screen depicting user settings.
 *
 */
public class PreferencesMain extends PreferenceActivity {

    private static final String TAG = "LHPreferencesMain";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final JalvaVex app = (JalvaVex) getApplication();
        // The file name must be set before addPreferencesFromResource, so the inflated preferences
        // are loaded from and saved to Prefs.PREFS_FILE rather than the default shared preferences
        // file.
        getPreferenceManager().setSharedPreferencesName(Prefs.PREFS_FILE);
        addPreferencesFromResource(R.xml.pref_main);
         
        final Preference lstServers = findPreference("server_list");
         
        // Outside debug builds the server_list entry is removed from the "preferences" screen and
        // no server listener is attached.
        if (!app.isDebug())
        	((PreferenceScreen)findPreference("preferences")).removePreference(lstServers);
        else {
	        final Preference prefServer = findPreference("server");
	        prefServer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                    
	        	@Override
	        	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
	        		final String server = (String)newValue;
	        		final String currentServer = Prefs.read(PreferencesMain.this, "server");
	                     
	        		preference.setEnabled(false);
	                     
	        		// A missing stored server, or the same name in any letter case, stops here;
	        		// returning true still lets the preference save newValue.
	        		if (currentServer == null
	        			|| currentServer.equalsIgnoreCase(server))
	        			return true;
	                     
	        		Prefs.write(PreferencesMain.this, "server", server);
	        		// Protocol.HOST is changed in memory as well as in storage, so requests made
	        		// after this point go to the new server; the user is then logged out and sent
	        		// to the dashboard.
	        		Protocol.HOST = server;
	        		app.logout();
	        		Intentor.startDashboard(PreferencesMain.this);
	        		return true;
	        	}
	        });
        }
        
		final Preference prefNotifications = findPreference("notifications");
		prefNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				// newValue is the switch's Boolean. Push is turned on or off as a whole, while the
				// sound and vibrate switches below only change the PushPreferences of the shared
				// PushManager.
				final boolean enabled = ((Boolean)newValue).booleanValue();
				if (enabled) {
					PushManager.enablePush();
				} else {
					PushManager.disablePush();
				}
				return true;
			}
		});
        
		final Preference prefNotificationsSound = findPreference("notifications_sound");
		prefNotificationsSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				final PushPreferences prefs = PushManager.shared().getPreferences();
				prefs.setSoundEnabled(((Boolean)newValue).booleanValue());
				return true;
			}
		});
		final Preference prefNotificationsVibrate = findPreference("notifications_vibrate");
		prefNotificationsVibrate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				final PushPreferences prefs = PushManager.shared().getPreferences();
				prefs.setVibrateEnabled(((Boolean)newValue).booleanValue());
				return true;
			}
		});
 
        final Preference about = findPreference("about");
        about.setLayoutResource(R.layout.pref_about);
        try {
			// The summary is the R.string.version format filled with the package's versionName. If
			// the package lookup fails, the warning is logged and the summary stays as defined in
			// the XML.
			about.setSummary(getString(R.string.version, getPackageManager().getPackageInfo(getApplication().getPackageName(), PackageManager.GET_GIDS).versionName));
		} catch (final PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}
    }
}
