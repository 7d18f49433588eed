/*
 * Mission is a Message that also carries a reply thread, the heroes involved, required skills, a
 * status, an unread flag and a reply count, all rebuilt from server JSON. createOne and
 * createArray build an empty Mission, fill it through update, load its pictures and register it in
 * app.gMissionsCache under its id. update reads the owner and actors, preferring instances already
 * in app.gHeroesCache, then replaces the messages, actors and skills wholesale. Any JSON parse
 * failure surfaces as a RequestException with code 600.
 */
package com.jalvavex.JalvaVex.model;

import android.location.Location;
import android.util.Log;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mission extends Message {
	
	private static final String TAG = "LHMission";			
	private ArrayList<Skill> mSkills;
	/**
	 * Keyed by hero id, so an actor listed twice ends up once; the current user is never stored
	 * here.
	 */
	private HashMap<String, Hero> mActors;
	private String mLastReplyText = null;
	private EStatus mStatus;		
	public static final String STATUS_COMPLETE = "COMPLETE";
	/**
	 * Index 0 always holds this mission; replies follow it.
	 */
	private ArrayList<Message> mMessages;		
	public enum EStatus { COMPLETE, UNKNOWN }
	private boolean mUnread;
	private String mAddress;
	private int mNmbOfReplies;

	public Mission(JalvaVex app) {
		super(app);
		init();
	}
	
	public Mission(JalvaVex app, String id, String heroId, String missionText,
			Location location) {
		super(app, id, heroId, missionText, location);
		init();
	}

	private void init() {
		mSkills = new ArrayList<Skill>();
		mActors = new HashMap<String, Hero>();
		mMessages = new ArrayList<Message>();
		// Seeds the thread so the mission's own post comes first, which update keeps after every
		// clear.
		mMessages.add(0, this);
	}
	
	/**
	 * Returns the live list, so addReply and any caller change the same thread.
	 */
	public List<Message> getMessages() {
		return mMessages;
	}
	
	public void addSkill(Skill skill) {
		mSkills.add(skill);
	}
	
	public boolean removeSkill(Skill skill) {
		return mSkills.remove(skill);
	}
	
	public List<Skill> getSkills() {
		return mSkills;
	}
	
	/**
	 * Yields {"mission":{"full_text":...}} carrying only the text; a JSON error is logged and
	 * whatever was built so far is returned.
	 */
	public String toString() {
		JSONObject o = new JSONObject();
		JSONObject mission = new JSONObject();
		try {
			o.put("mission", mission);
			mission.put("full_text", mText);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return o.toString();
	}
	
	public void addReply(Message reply) {
		getMessages().add(reply);
	}
	
	public List<Hero> getHelpfulHeroes() {
		return new ArrayList<Hero>(mActors.values());
	}
	
	public static Mission createOne(JalvaVex app, String s, List<Picture> picturesToUpload) throws RequestException {
		try {
			JSONObject jsMission = new JSONObject(s);
			return createOne(app, jsMission, picturesToUpload);
		} catch (JSONException e) {
			Log.w(TAG, e);
			throw new RequestException(600, e);
		}
	}
	
	/**
	 * Rebuilds every collection from scratch, so callers need not clear anything; a missing
	 * required key aborts part way with code 600.
	 */
	public void update(JalvaVex app, JSONObject jsMission) throws RequestException {
		super.update(app, jsMission);
		Location loc = new Location("JSON");
		try {
			JSONObject jsMissionAuthor = jsMission.getJSONObject("owner");
			JSONArray jsMessages = jsMission.getJSONArray("messages");
			JSONArray jsActors = jsMission.getJSONArray("actors");
			// A cached owner is refreshed from this JSON; an unknown one is built new.
			Hero h = app.gHeroesCache.opt(
				jsMissionAuthor.getJSONObject("_id").getString("$oid"));
			if (h == null) {
				h = BaseEntity.instanceFromJSON(Hero.class, app, jsMissionAuthor);
			} else {
				h.update(app, jsMissionAuthor);
			}
			mActors.clear();
			for (int i = 0; i < jsActors.length(); i++) {
				JSONObject jsActor = jsActors.getJSONObject(i);
				// An actor entry may be a full hero object with an "_id" or just the bare
				// {"$oid":...} id object; both give the id.
				JSONObject jsID = jsActor.optJSONObject("_id");
				if (jsID == null) {
					jsID = jsActor;
				}
				Hero actor = app.gHeroesCache.opt(jsID.getString("$oid"));
				if (actor == null) {
					actor = BaseEntity.instanceFromJSON(Hero.class, app, jsActor);
				}
				// Cached actors are reused as they are, without being refreshed from this JSON.
				if (!app.isItMe(actor)) {
					putActor(actor);
				}
			}
			setId(jsMission.getJSONObject("_id").getString("$oid"));
			setText(jsMission.getString("full_text"));
			setLocation(loc);
			setOwner(h);
			// as in createOne, the owner keeps the pictures still uploading
			loadPictures(app, jsMission, null, h.equals(app.getMe()));
			setStatus(jsMission.optString("status"));
			setLastUpdated(jsMission.getLong("date_last_updated"));
			setCreated(jsMission.getLong("date_created"));
			setUnread(jsMission.optBoolean("_MISSION_UPDATED", false));
			mMessages.clear();
			mMessages.add(this); // p0 is always mission itself.
			// Reads the JSON array back to front: with 3 messages, element 2 becomes thread
			// position 1 and element 0 ends last.
			for (int i = 0; i < jsMessages.length(); i++) {
				Message reply = Message.createOne(app, this, 
					jsMessages.getJSONObject(jsMessages.length()-i-1));
				// Entries that Message.createOne returns as null are dropped from the thread, yet
				// still count in the reply total below.
				if (reply != null) {
					addReply(reply);
				}
			}
			if (jsMessages.length() > 0) {
				// Element 0 is the reply the loop above placed at the end of the thread.
				mLastReplyText = jsMessages.getJSONObject(0).getString("full_text");
			}
			setNmbOfReplies(jsMessages.length());
			mSkills.clear();
			// A missing or null "skills" key leaves the skill list empty.
			if (!jsMission.isNull("skills")) {
				for (Skill skill : Skill.fromJSON(jsMission.getJSONObject("skills"))) {
					addSkill(skill);
				}
			}
			loc.setLatitude(jsMission.getDouble("location_lat_post"));
			loc.setLongitude(jsMission.getDouble("location_lon_post"));
		} catch (JSONException e) {
			throw new RequestException(600, 
				"Unable to parse Mission JSON object.", e);
		}

	}
	
	/**
	 * update already loads pictures with no upload list; this second load passes picturesToUpload
	 * so the owner's pending uploads are kept.
	 */
	public static Mission createOne(JalvaVex app, JSONObject jsMission, 
			List<Picture> picturesToUpload) throws RequestException {		
		Mission m = new Mission(app);
		m.update(app, jsMission);
		m.loadPictures(app, jsMission, picturesToUpload, 
			m.getOwner().equals(app.getMe()));
		app.gMissionsCache.add(m.getId(), m);
		return m;
	}
	
	private void putActor(Hero actor) {
		mActors.put(actor.getId(), actor);
	}
	
	private void setNmbOfReplies(int nmbOfReplies) {
		this.mNmbOfReplies = nmbOfReplies;
	}
	
	public int getNmbOfReplies() {
		return mNmbOfReplies;
	}
	
	public void setUnread(boolean unread) {
		mUnread = unread;
	}
	
	public boolean isUnread() {
		return mUnread;
	}	

	public static Mission[] createArray(JalvaVex app, String s) throws RequestException {
		try {
			JSONObject jsMissions = new JSONObject(s);
			return createArray(app, jsMissions.getJSONArray("MISSION"));
		} catch (JSONException e) {
			throw new RequestException(600, e);
		}
	}
	
	public static Mission[] createArray(JalvaVex app, JSONArray jsMissions) throws RequestException {
		try {
			Mission[] m = new Mission[jsMissions.length()];
			for (int i = 0; i < jsMissions.length(); i++) {
				// Stores in reverse: with 3 missions, JSON element 0 lands at index 2.
				m[m.length-1-i] = createOne(app, jsMissions.getJSONObject(i), null);
			}
			return m;
		} catch (JSONException e) {
			throw new RequestException(600, e);
		}
	}

	public static Mission download(JalvaVex app, String id) throws RequestException {
		String s = Protocol.getMission(app, id);
		return createOne(app, s, null);
	}

	/**
	 * "complete" in any case maps to COMPLETE; anything else, including the empty string optString
	 * gives for a missing key, maps to UNKNOWN.
	 */
	public void setStatus(String statusStr) {
		if (statusStr.equalsIgnoreCase(STATUS_COMPLETE)) {
			mStatus = EStatus.COMPLETE;
		} else {
			mStatus = EStatus.UNKNOWN;
		}
	}
	
	public void setStatus(EStatus status) {
		mStatus = status;
	}
	
	public EStatus getStatus() {
		return mStatus;
	}	
	
	public void delete() throws RequestException {
		Protocol.deleteMission(mApp, this);
	}

	public void markDone() {
		setStatus(EStatus.COMPLETE);
	}
	
	public List<Picture> getPictures() {
		return mPictures;
	}
	
	public Map<String, Hero> getActors() {
		return mActors;
	}
	
	public void setAddress(String address) {
		mAddress = address;
	}
	
	@Override
	public String getAddress() {
		return mAddress;
	}

	public String getLastReply() {
		return mLastReplyText;
	}
}
