/*
 * Extends a person with an invitation status, an origin tag and a JSON form that holds the id and
 * origin. update runs the inherited parsing and maps two boolean flags to a status. It then sets
 * the origin and adds a picture from a plain URL string when one is present. Origin "lh" marks a
 * user of this app, and an unset origin reads as "lh".
 */
package com.jalvavex.JalvaVex.model;

import android.util.Log;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.picture.Picture;
import com.zalravio.wilda.network.RequestException;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitablePerson extends Person implements IJSONModel {
    private static final String TAG = "LHInvitablePerson";

    /**
     * update sets only NOT_INVITED, SEND and ACCEPTED; INVITATION_PENDING is assigned only through
     * setInvitationStatus.
     */
    public static final int INVITATION_NOT_INVITED = 0;
    public static final int INVITATION_PENDING = 1;
    public static final int INVITATION_SEND = 2;
    public static final int INVITATION_ACCEPTED = 3;

    private int mInvitationStatus;
    private String mOrigin;

    @Override
    public void update(JalvaVex app, JSONObject jsPerson) throws RequestException {
        super.update(app, jsPerson);

        boolean pending = jsPerson.optBoolean("INVITATION_PENDING", false);
        boolean friendsAlready = jsPerson.optBoolean("IS_FRIEND_ALREADY", false);

        // IS_FRIEND_ALREADY takes precedence over INVITATION_PENDING, and a pending flag maps to
        // INVITATION_SEND.
        if (friendsAlready) {
            setInvitationStatus(INVITATION_ACCEPTED);
        } else if (pending) {
            setInvitationStatus(INVITATION_SEND);
        } else {
            setInvitationStatus(INVITATION_NOT_INVITED);
        }

        String remote_type = jsPerson.optString("remote_type");
        // Entries with a native id or an empty remote_type are tagged "lh"; any other remote_type
        // is kept as given.
        if (jsPerson.has("NATIVE__id") || remote_type.contentEquals("")) {
            remote_type = "lh";
        }
        mOrigin = remote_type;

        String picture = jsPerson.optString("picture");

        // Both an empty value and the literal text "null" are treated as having no picture.
        if (!picture.contentEquals("") && !picture.contentEquals("null")) {
            putPicture(new Picture(picture, "success"));
        }
    }

    public String getOrigin() {
        return mOrigin == null ? "lh" : mOrigin;
    }

    public int getInvitationStatus() {
        return mInvitationStatus;
    }

    public void setInvitationStatus(int invitationStatus) {
        mInvitationStatus = invitationStatus;
    }

    public boolean isJalvaVexUser() {
        return getOrigin().contentEquals("lh");
    }

    /**
     * If putting a value fails, the error is logged and the partly filled object is still
     * returned.
     */
    public static JSONObject toJSON(InvitablePerson p) {
        JSONObject person = new JSONObject();

        try {
            person.put("id", p.getId());
            person.put("rtype", p.getOrigin());
        } catch (JSONException e) {
            Log.e(TAG, p.toString(), e);
        }

        return person;
    }

    static public class PersonComparator implements Comparator<InvitablePerson> {
        @Override
        public int compare(InvitablePerson p1, InvitablePerson p2) {
            // Orders people by surname using String.compareTo, which is case-sensitive.
            return p1.getSurname().compareTo(p2.getSurname());
        }
    }
}
