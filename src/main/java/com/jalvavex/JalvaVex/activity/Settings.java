/*
 * Lets debug builds switch the backend host. When mApp.isDebug() is true, it shows a spinner of
 * the SERVERS hosts and preselects the one stored under the "server" preference. On a different
 * choice it writes the new host back, points Protocol.HOST at it, logs the user out and opens the
 * dashboard. Outside debug mode the activity only shows its layout.
 */
package com.jalvavex.JalvaVex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.utils.Protocol;

public class Settings extends BaseActivity {

    /**
     * Hosts offered in the spinner, in display order; index 0 is also the fallback selection.
     */
    private static final String[] SERVERS = {
            "api.server.example", "travail.server.example",
            "coldstage.server.example", "hotstage.server.example"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The server row is only made visible, and the spinner only wired, in debug mode.
        if (mApp.isDebug()) {
            findViewById(R.id.llServer).setVisibility(View.VISIBLE);
            Spinner spnServers = (Spinner) findViewById(R.id.spnServers);
            spnServers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    android.R.id.text1, SERVERS));
            // Preselect the stored host; a missing or unlisted value selects index 0.
            spnServers.setSelection(getServerPosition(Prefs.read(this, "server")));

            spnServers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View arg1, int position,
                        long arg3) {
                    setServer((String) adapterView.getItemAtPosition(position));

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Maps a host to its SERVERS index by case-insensitive comparison, so
     * "HOTSTAGE.server.example" gives 3; null or an unlisted host gives 0.
     */
    private int getServerPosition(String server) {
        if (server != null) {
            for (int i = 0; i < SERVERS.length; i++) {
                if (SERVERS[i].equalsIgnoreCase(server)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Acts only when a host is already stored and the chosen one differs from it ignoring case, so
     * re-selecting the current host changes nothing. The preference and Protocol.HOST are updated
     * before logout and the dashboard start.
     */
    protected void setServer(String server) {
        String currentServer = Prefs.read(this, "server");

        if (currentServer != null && !currentServer.equalsIgnoreCase(server)) {
            Prefs.write(this, "server", server);
            Protocol.HOST = server;
            mApp.logout();
            Intentor.startDashboard(this);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.settings;
    }

    @Override
    public BaseEntity getEntityObject() {
        return null;
    }

    @Override
    public String getTrackingName() {
        return "Settings";
    }

}
