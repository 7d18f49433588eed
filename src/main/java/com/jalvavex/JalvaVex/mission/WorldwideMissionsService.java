/*
 * Loads missions worldwide: Protocol returns a string that Mission.createArray turns into Mission
 * objects, and the hero argument is not used.
 */
package com.jalvavex.JalvaVex.mission;

import android.app.Activity;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.RequestException;

public class WorldwideMissionsService extends AbstractMissionsService {

	private static final String TAG = "LHWorldwideMissionsService";

	public WorldwideMissionsService(Activity context, JalvaVex app,
			int messageRes, IMissionsListener listener) {
		super(context, app, messageRes, listener);
	}

	@Override
	public Mission[] doInBackground(Hero... params) throws RequestException {
		String sMissions = Protocol.getMissionsWorldwide(mApp);
		return Mission.createArray(mApp, sMissions);
	}

}
