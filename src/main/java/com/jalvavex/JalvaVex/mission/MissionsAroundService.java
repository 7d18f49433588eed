/*
 * Loads missions near the user: Protocol returns a string that Mission.createArray parses, and the
 * hero argument is not used.
 */
package com.jalvavex.JalvaVex.mission;

import android.app.Activity;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.RequestException;

public class MissionsAroundService extends AbstractMissionsService {
	
	private static final String TAG = "LHMissionsAroundService";

	public MissionsAroundService(Activity context, JalvaVex app, int messageRes, IMissionsListener listener) {
		super(context, app, messageRes, listener);
	}

	@Override
	public Mission[] doInBackground(Hero... params) throws RequestException {
		String sMissions = Protocol.getMissionsAround(mApp);
		return Mission.createArray(mApp, sMissions);
	}

}
