/*
 * Preference screen for the sharing toggles, stored in the file named by Prefs.PREFS_FILE rather
 * than the default preferences.
 */
package com.jalvavex.JalvaVex.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.utils.Prefs;

public class CallForHelpSharing extends PreferenceActivity {

    private static final String TAG = "LHCallForHelpSharing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName(Prefs.PREFS_FILE);

        addPreferencesFromResource(R.layout.sharing);

    }

}
