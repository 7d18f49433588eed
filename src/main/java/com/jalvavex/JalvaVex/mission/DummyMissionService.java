/*
 * Wraps one already-known mission as a missions service, so it can feed the same listeners as the
 * loaders without a request.
 */
package com.jalvavex.JalvaVex.mission;

import android.app.Activity;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.zalravio.wilda.network.RequestException;

public class DummyMissionService extends AbstractMissionsService {

	private static final String TAG = "LHDummyMissionService" ;
	private Mission[] maMission = new Mission[1];

	public DummyMissionService(Activity context, JalvaVex jalvaVexApp,
			Mission mission) {
		super(context, jalvaVexApp, 0);
		maMission[0] = mission;
		// Completes during construction, when no listener is set yet, so getMissions returns the
		// one-element array right away.
		onBackgroundJobComplete(maMission);
	}

	@Override
	public Mission[] doInBackground(Hero... params) throws RequestException {
		return maMission;
	}

}
