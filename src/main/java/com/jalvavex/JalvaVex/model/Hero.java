/*
 * Represents a user profile built from server JSON: friends, open invitations, linked third-party
 * accounts, skills, missions, device ids and the relation to the logged-in user. update runs after
 * the inherited person and picture parsing, and it replaces most lists only when their JSON key is
 * present. At the end it puts the hero into the app's hero cache, unless the hero is the logged-in
 * user. Friends already in that cache are reused, so one Hero object can appear in several friend
 * lists. A JSONException is rethrown as a RequestException with code 600.
 */
package com.jalvavex.JalvaVex.model;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hero extends InvitablePerson implements IJSONModel {
    private static final String TAG = "LHHero";

    public enum EVariant {
        Private, Public, Pending, Friend
    }

    /**
     * May hold instances taken from the shared hero cache, so changes to a friend object are seen
     * wherever that object is used.
     */
    private ArrayList<Hero> maFriends = new ArrayList<Hero>();
    private ArrayList<Invitation> maInvitations = new ArrayList<Invitation>();
    private Hashtable<String, Boolean> maAssociatedAccounts = new Hashtable<String, Boolean>();
    private ArrayList<Skill> maSkills = new ArrayList<Skill>();
    private ArrayList<Skill> maReceivedSkills = new ArrayList<Skill>();
    private ArrayList<String> maActorInMissions = new ArrayList<String>();

    private int mFriendsCount;
    private int mMissionsCount;
    private EVariant mRelation;
    /**
     * Stays null until addAPID first runs; isAPIDRegistered treats null as no devices.
     */
    private HashSet<String> mAPIDs;

    @Override
    public void update(JalvaVex app, JSONObject jsHero) throws RequestException {
        super.update(app, jsHero);

        try {
            mFriendsCount = jsHero.optInt("friends_total", 0);

            JSONArray jsFriends = jsHero.optJSONArray("friends");
            // The list is rebuilt only when the embedded array is complete: with friends_total 12
            // but 5 embedded friends, the count becomes 12 while the previous list stays.
            if (jsFriends != null && jsFriends.length() == mFriendsCount) {
                maFriends.clear();

                for (int i = 0; i < jsFriends.length(); i++) {
                    JSONObject jsFriend = jsFriends.getJSONObject(i);
                    // A cached hero is used as it is and is not updated from this JSON.
                    Hero f = app.gHeroesCache.opt(jsFriend.getJSONObject("_id").getString("$oid"));
                    if (f == null) {
                        f = BaseEntity.instanceFromJSON(Hero.class, app, jsFriend);
                    }
                    maFriends.add(f);
                }

                // Sorting uses the natural ordering that Hero inherits.
                Collections.sort(maFriends);
            }

            JSONArray jsInvitations = jsHero.optJSONArray("invitations_open");
            if (jsInvitations != null) {
                maInvitations.clear();

                for (int i = 0; i < jsInvitations.length(); i++) {
                    JSONObject jsInvitation = jsInvitations.getJSONObject(i);

                    maInvitations.add(Invitation.instanceFromJSON(Invitation.class, app, jsInvitation));
                }
            }

            // Each supported provider gets an entry, true when the JSON holds an object under that
            // provider's key; a provider missing from the JSON is recorded as false.
            maAssociatedAccounts.clear();
            for (String provider : Protocol.SUPPORTED_3RD_PARTY) {
                JSONObject js3rdPartyAccount = jsHero.optJSONObject(provider);
                maAssociatedAccounts.put(provider, js3rdPartyAccount != null);
            }

            // isNull is true both for a missing key and for JSON null, and either case leaves the
            // current skills untouched.
            if (!jsHero.isNull("skills")) {
                List<Skill> skills = Skill.fromJSON(jsHero.getJSONObject("skills"));
                // if received JSON is empty and we already have some skills loaded, do not update
                if (skills.size() == 0 && maSkills.size() > 0) {
                    ;
                } else {
                    maSkills.clear();
                    maSkills.ensureCapacity(skills.size());
                    for (Skill skill : skills) {
                        maSkills.add(skill);
                    }
                    Collections.sort(maSkills);
                }
            }

            // Provisional skills are read only for the logged-in user's own profile; for other
            // heroes the list keeps its earlier content.
            if (app.isItMe(this)) {
                if (!jsHero.isNull("skills_provisional")) {
                    List<Skill> skills = Skill.fromJSON(jsHero.getJSONObject("skills_provisional"));
                    maReceivedSkills.clear();
                    maReceivedSkills.ensureCapacity(skills.size());
                    for (Skill skill : skills) {
                        maReceivedSkills.add(skill);
                    }
                }
            }

            // A missing missions_total keeps the previous count, while a missing friends_total
            // resets the friend count to 0.
            mMissionsCount = jsHero.optInt("missions_total", mMissionsCount);
            JSONArray jsActorInMissions = jsHero.optJSONArray("actor_in_missions");
            if (jsActorInMissions != null) {
                maActorInMissions.clear();
                for (int i = 0; i < jsActorInMissions.length(); i++) {
                    maActorInMissions.add(jsActorInMissions.getJSONObject(i).getString("$oid"));
                }
            }

            // Device ids are only added and never cleared here, so ids from earlier updates
            // remain. They are stored as already formatted.
            JSONArray jsAPIDs = jsHero.optJSONArray("devices");
            if (jsAPIDs != null) {
                for (int i = 0; i < jsAPIDs.length(); i++) {
                    addAPID(jsAPIDs.getString(i), true);
                }
            }

            // The relation is reset on every update; a missing or unrecognised relationship_to_me
            // leaves it Public, and SELF maps to Private.
            mRelation = EVariant.Public;
            JSONObject jsTemporalData = jsHero.optJSONObject("temporal_data");

            if (jsTemporalData != null) {
                String relation = jsTemporalData.optString("relationship_to_me");

                if (relation.equalsIgnoreCase("PENDING")) {
                    mRelation = EVariant.Pending;
                } else if (relation.equalsIgnoreCase("SELF")) {
                    mRelation = EVariant.Private;
                } else if (relation.equalsIgnoreCase("FRIEND")) {
                    mRelation = EVariant.Friend;
                }
            }

            // mId is set by then because the base update throws without it; the comparison ignores
            // case.
            if (!mId.equalsIgnoreCase(app.getLoggedUserId())) {
                app.gHeroesCache.add(mId, this);
            }
        } catch (JSONException e) {
            throw new RequestException(600, "Unable to parse Hero JSON object.", e);
        }
    }

    public EVariant getRelation() {
        return mRelation;
    }

    public int getMissionsCount() {
        return mMissionsCount;
    }

    public ArrayList<Hero> getFriends() {
        return maFriends;
    }

    public ArrayList<Invitation> getInvitations() {
        return maInvitations;
    }

    /**
     * Linear scan that relies on id-based equals, so a different object with the same id counts as
     * a friend.
     */
    public boolean isFriend(Hero other) {
        boolean bFriend = false;

        for (Hero friend : maFriends) {
            if (other.equals(friend)) {
                bFriend = true;
                break;
            }
        }

        return bFriend;
    }

    /**
     * Replaces the list with a new empty one for the caller to fill; mFriendsCount is left
     * unchanged.
     */
    public ArrayList<Hero> refreshFriends() {
        maFriends = new ArrayList<Hero>();
        return maFriends;
    }

    public void addFriend(Hero h) {
        maFriends.add(h);
        // Keeps the count in step with the list for friends added locally.
        mFriendsCount++;
    }

    @Override
    public boolean isWoman() {
        return false;
    }

    @Override
    public Date cacheTimestamp() {
        return null;
    }

    @Override
    public Date getValidityPeriod() {
        return null;
    }

    public String getLevelName() {
        return "Super Hero";
    }

    public boolean hasAccountAssociated(String provider) {
        // A provider that has no entry yields false.
        return maAssociatedAccounts.containsKey(provider) ? maAssociatedAccounts.get(provider) : false;
    }

    public ArrayList<Skill> getSkills() {
        return maSkills;
    }

    public ArrayList<Skill> getReceivedSkills() {
        return maReceivedSkills;
    }

    public void addSkill(Skill skill) {
        maSkills.add(skill);
    }

    public int getFriendsCount() {
        return mFriendsCount;
    }

    /**
     * With formatted false, the id goes through Protocol.formatAPID first, so stored and queried
     * forms match as long as callers pass the same flag meaning.
     */
    public void addAPID(String apid, boolean formatted) {
        if (mAPIDs == null) {
            mAPIDs = new HashSet<String>();
        }

        mAPIDs.add(formatted ? apid : Protocol.formatAPID(apid));
    }

    public boolean isAPIDRegistered(String apid, boolean formatted) {
        return mAPIDs == null ? false : mAPIDs.contains(formatted ? apid : Protocol.formatAPID(apid));
    }
}
