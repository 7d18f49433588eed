/*
 * Summary parses the server's dashboard counters from a JSON string into plain integers, exposing
 * invitations, actor-in-missions, updated missions and users around through getters.
 */
package com.jalvavex.JalvaVex.model;

import com.zalravio.wilda.network.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class Summary {
	private static final String TAG = "LHSummary";
	private int invitations;
	private int actor_in_missions;
	private int missions_updated;
	private int messages_private_unread;
	private int notifications_unread;
	private int users_around;
	private int closest_user_distance;
	
	/**
	 * All seven keys are required; getInt throws on any missing or non-numeric value, which
	 * becomes a RequestException with code 600, so no partly filled Summary escapes.
	 */
	public Summary(String s) throws RequestException {
		try {
			JSONObject jsSummary = new JSONObject(s);
			// The JSON key "invitations_open" feeds this field.
			invitations = jsSummary.getInt("invitations_open");
			actor_in_missions = jsSummary.getInt("actor_in_missions");
			missions_updated = jsSummary.getInt("missions_updated");
			messages_private_unread = jsSummary.getInt("messages_private_unread");
			notifications_unread = jsSummary.getInt("notifications_unread");
			users_around = jsSummary.getInt("users_around");
			closest_user_distance = jsSummary.getInt("closest_user_distance");
			
		} catch (JSONException e) {
			throw new RequestException(600, 
				"Unable to parse summary object", e);
		}
	}

	public int getInvitations() {
		return invitations;
	}
	
	public int getActorInMissions() {
		return actor_in_missions;
	}
	
	public int getMissionsUpdated() {
		return missions_updated;
	}
	
	public int getUsersAround() {
		return users_around;
	}
}
