/*
 * Loads the missions linked to one skill by fetching the skill's detail JSON and taking the
 * mission list that SkillSummary builds. JSON errors become a RequestException with code 600.
 */
package com.jalvavex.JalvaVex.mission;

import android.app.Activity;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.model.SkillSummary;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionsOfSkillService extends AbstractMissionsService {

	private static final String TAG = "LHMissionsOfSkillService";
	/**
	 * The skill whose detail is requested; the hero argument is not used.
	 */
	private String mSkillId;

	public MissionsOfSkillService(Activity context, JalvaVex app,
			int messageRes, IMissionsListener listener, String skillId) {
		super(context, app, messageRes, listener);
		mSkillId = skillId;
	}

	@Override
	public Mission[] doInBackground(Hero... params) throws RequestException {
		try {
			SkillSummary sum = new SkillSummary(mApp, new JSONObject(Protocol.getSkillDetail(mApp, mSkillId)));
			return sum.getMissions();
		} catch (JSONException e) {
			throw new RequestException(600, e);
		}
	}

}
