/*
 * Loads friends' missions: Protocol returns a string that Mission.createArray turns into Mission
 * objects, and the hero argument is not used.
 */
package com.jalvavex.JalvaVex.mission;

import android.app.Activity;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.RequestException;

public class FriendsMissionsService extends AbstractMissionsService {

	private static final String TAG = "LHFriendsMissionsService";
	
	public FriendsMissionsService(Activity context, JalvaVex jalvaVexApp, int messageRes, IMissionsListener listener) {
		super(context, jalvaVexApp, messageRes, listener);
	}

	@Override
	public Mission[] doInBackground(Hero... params) throws RequestException {
		String sMissions = Protocol.getFriendsMissions(mApp);
		return Mission.createArray(mApp, sMissions);
	}

}
