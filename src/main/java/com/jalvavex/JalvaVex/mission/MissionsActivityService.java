/*
 * Loads missions for an activity list. It fetches the current user's own missions when mMyActivity
 * is set, otherwise the given hero's missions, then sorts them with LastUpdateComparator.
 */
package com.jalvavex.JalvaVex.mission;

import android.app.Activity;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.LastUpdateComparator;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.RequestException;

import java.util.Arrays;

import junit.framework.Assert;

public class MissionsActivityService extends AbstractMissionsService {
	
	private static final String TAG = "LHMissionsActivityService";
	private final boolean mMyActivity;

	public MissionsActivityService(Activity context, JalvaVex app,
			int messageRes, boolean myActivity, IMissionsListener listener) {
		super(context, app, messageRes, listener);
		mMyActivity = myActivity;
	}

	@Override
	public Mission[] doInBackground(Hero... params) throws RequestException {
		Hero hero = null;
		if (params.length > 0) hero = params[0];
		// A hero must be passed even when mMyActivity is true and its id is not used.
		Assert.assertNotNull(hero);
		String sMissions;
		if (mMyActivity) {
			sMissions = Protocol.getMyMissions(mApp);
		} else {
			sMissions = Protocol.getMissions(mApp, hero.getId());
		}
		Mission[] missions = Mission.createArray(mApp, sMissions);
		// Sorted in place before return, so listeners and getMissions see the sorted order.
		Arrays.sort(missions, new LastUpdateComparator());
		return missions;
	}

}
