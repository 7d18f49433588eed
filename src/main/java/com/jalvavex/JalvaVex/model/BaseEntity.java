/*
 * Keeps the server id and the created and last-updated dates that model objects share, and reads
 * the id from JSON in update. The shown subclasses call super.update before reading their own
 * keys, so JSON with no form of id fails before their parsing starts. instanceFromJSON builds any
 * IJSONModel by reflection and then calls its update. Equality compares ids.
 */
package com.jalvavex.JalvaVex.model;

import android.util.Log;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.utils.Cachable;
import com.jalvavex.JalvaVex.utils.LHDate;
import com.zalravio.wilda.network.RequestException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity implements Cachable {
    private static final String TAG = "LHBaseEntity";

    private LHDate mCreated;
    private LHDate mLastUpdated;

    protected String mId = null;

    public void update(JalvaVex app, JSONObject jsBaseEntity) throws RequestException {
        // The id is looked for first under NATIVE__id, then under _id, each an object whose "$oid"
        // string is the id, and last as a plain "remote_id" string; if none is found, update
        // throws with code 600.
        JSONObject nativeId = jsBaseEntity.optJSONObject("NATIVE__id");

        if (nativeId == null) {
            nativeId = jsBaseEntity.optJSONObject("_id");
        }

        if (nativeId != null) {
            try {
                mId = nativeId.getString("$oid");
            } catch (JSONException e) {
                throw new RequestException(600, "Unable to parse BaseEntity object", e);
            }
        } else {
            mId = jsBaseEntity.optString("remote_id", null);

            if (mId == null) {
                throw new RequestException(600, "Wrong BaseEntity format: _id was not found!");
            }
        }
    }

    public String getId() {
        return mId;
    }

    protected void setId(String id) {
        // Changing an id that is already set only logs a warning; the new value still replaces the
        // old one.
        if (mId != null && !id.contentEquals(mId)) {
            Log.w(TAG, String.format("Possible bug: changing ID (%s -> %s) of object: %s", mId, id, toString()));
        }

        mId = id;
    }

    protected void setLastUpdated(long seconds) {
        mLastUpdated = new LHDate(seconds);
    }

    public LHDate getLastUpdated() {
        return mLastUpdated;
    }

    protected void setCreated(long seconds) {
        mCreated = new LHDate(seconds);
    }

    public Date getCreated() {
        return mCreated;
    }

    public boolean isTransient() {
        return mId == null;
    }

    @Override
    public Date cacheTimestamp() {
        return null;
    }

    @Override
    public Date getValidityPeriod() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on the id text alone, so objects of different subclasses with the same
        // id are equal.
        return o != null && o instanceof BaseEntity ? getId().contentEquals(((BaseEntity) o).getId()) : false;
    }

    /**
     * cls needs a no-argument constructor that the caller can reach; reflection failures are
     * rethrown as RequestException with code 600.
     */
    public static <MODEL_CLASS extends IJSONModel> MODEL_CLASS instanceFromJSON(Class<MODEL_CLASS> cls, JalvaVex app, JSONObject json) throws RequestException {
        try {
            MODEL_CLASS model = cls.newInstance();
            model.update(app, json);
            return model;
        } catch (IllegalAccessException e) {
            throw new RequestException(600, e);
        } catch (InstantiationException e) {
            throw new RequestException(600, e);
        }
    }
}
