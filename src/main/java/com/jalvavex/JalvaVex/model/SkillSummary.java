/*
 * SkillSummary is a skill entry that also brings the missions linked to it, parsed from the
 * entry's "missions" array through Mission.createArray.
 */
package com.jalvavex.JalvaVex.model;

import com.jalvavex.JalvaVex.JalvaVex;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillSummary extends Skill {

	private static final String TAG = "LHSkill";
	private Mission[] maMissions;
	
	public SkillSummary(JalvaVex app, JSONObject jsDetailedSkill) throws RequestException {
		// No safe text is given, so the id comes only from the JSON base fields.
		super(null, jsDetailedSkill);
		try {
			JSONArray jsMissions = jsDetailedSkill.getJSONArray("missions");
			// The array ends up in reverse JSON order, and each mission is also added to the app's
			// mission cache.
			maMissions = Mission.createArray(app, jsMissions);
		} catch (JSONException e) {
			throw new RequestException(600, 
				"Unable to parse skill detail JSON object", e);
		}
	}

	public Mission[] getMissions() {
		return maMissions;
	}
}
