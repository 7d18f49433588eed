/*
 * Models a message with text, an owner hero, a location and pictures. It is built either through
 * the constructors or from server JSON by createOne. createOne sets the id, timestamps and text,
 * and picks the owner from the mission owner, the logged-in user or the mission's actors. It
 * returns null when the JSON has no owner object or no owner matches. createOne does not call
 * update, so pictures are not read from that JSON. toString returns a fixed mission JSON text with
 * an empty picture array, whatever the fields hold.
 */
package com.jalvavex.JalvaVex.model;

import android.location.Location;
import android.util.Log;

import com.jalvavex.JalvaVex.JalvaVex;
import com.zalravio.wilda.network.RequestException;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends BaseEntityWithPictures {
    private static final String TAG = "LHMessage";

    protected JalvaVex mApp;

    protected Location mLocation;
    protected Hero mOwner;
    protected String mText;

    public Message(JalvaVex app) {
        mApp = app;
    }

    /**
     * Delegates with a null id, so a message built this way is transient.
     */
    private Message(JalvaVex app, String heroId, String text) {
        this(app, null, heroId, text);
    }

    private Message(JalvaVex app, String id, String heroId, String text) {
        mApp = app;
        mId = id;
        // the owner, when that hero is already held
        mOwner = heroId != null ? app.gHeroesCache.opt(heroId) : null;
        mText = text;
    }

    public Message(JalvaVex app, String id, String heroId, String text, Location loc) {
        this(app, id, heroId, text);
        // The owner is set only if the hero is already in the cache; otherwise it stays null and
        // getOwner logs an error.
        mLocation = loc;
    }

    public void setLocation(Location loc) {
        mLocation = loc;
    }

    public Location getLocation() {
        return mLocation;
    }

    public Message setText(String text) {
        mText = text;
        return this;
    }

    public String getText() {
        return mText;
    }

    @Override
    public String toString() {
        JSONObject parent = new JSONObject();
        JSONObject mission = new JSONObject();
        try {
            parent.put("mission", mission);
            mission.put("pictures", new JSONArray());
            mission.put("full_text", "Help! I'm stuck in the snow! Need a push quickly!");
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        Log.d(TAG, parent.toString());

        return parent.toString();
    }

    public Hero getOwner() {
        if (mOwner == null) {
            // Only logs; the caller still gets null.
            Log.e(TAG, "Message owner is null, this is error!");
        }

        return mOwner;
    }

    public void setOwner(Hero h) {
        if (h == null) {
            // createOne catches this exception to drop a message whose owner could not be
            // resolved.
            throw new InvalidParameterException("Owner can't ne null");
        }

        mOwner = h;
    }

    public String getAddress() {
        // Formats the coordinates with %f in the default locale, e.g. 52.5 and 13.4 give
        // "52.500000, 13.400000".
        return mLocation != null ? String.format("%f, %f", mLocation.getLatitude(), mLocation.getLongitude()) : "Address not set!!";
    }

    public static Message createOne(JalvaVex app, Mission mission, String json) throws RequestException {
        try {
            JSONObject jsMessage = new JSONObject(json);

            // A string that is not valid JSON becomes a RequestException with code 600.
            return createOne(app, mission, jsMessage);
        } catch (JSONException e) {
            throw new RequestException(600, e);
        }
    }

    public static Message createOne(JalvaVex app, Mission mission, JSONObject message) throws RequestException {
        try {
            Message m = new Message(app);
            // The new message has no id yet, so setId logs no change warning; a missing _id throws
            // and is rethrown as RequestException.
            m.setId(message.getJSONObject("_id").getString("$oid"));
            JSONObject owner = message.optJSONObject("owner");
            // A message without an owner object yields null even though its id has been parsed.
            if (owner == null) {
                m = null;
            } else {
                String ownerId = owner.getJSONObject("_id").getString("$oid");
                try {
                    // The owner is checked in order against the mission owner, then the logged-in
                    // user, then the actors; when the actors lookup yields null, setOwner throws
                    // and the method returns null.
                    if (mission.getOwner().getId().contentEquals(ownerId)) {
                        m.setOwner(mission.getOwner());
                    } else if (app.isUserLogged() && app.getMe().getId().contentEquals(ownerId)) {
                        m.setOwner(app.getMe());
                    } else {
                        m.setOwner(mission.getActors().get(ownerId));
                    }
                } catch (InvalidParameterException e) {
                    return null;
                }
                // Both dates are required longs passed as seconds; a missing key throws and is
                // rethrown with code 600.
                m.setLastUpdated(message.getLong("date_last_updated"));
                m.setCreated(message.getLong("date_created"));
                m.setText(message.getString("full_text"));
            }

            return m;
        } catch (JSONException e) {
            throw new RequestException(600, "Unable to parse Mission JSON object.", e);
        }
    }
}
