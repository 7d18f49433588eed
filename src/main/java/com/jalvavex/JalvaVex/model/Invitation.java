/*
 * Models a friendship invitation whose owner hero is parsed from the "owner" object, and tracks
 * the local answer to it. accept and ignore only mark a pending state. commit sends the matching
 * request and moves to the final accepted or declined state, or back to idle if the request fails.
 * reset returns to idle. The status is not read from JSON, so a new invitation starts idle.
 */
package com.jalvavex.JalvaVex.model;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class Invitation extends BaseEntity implements IJSONModel {
    private static final String TAG = "LHInvitation";

    /**
     * The tens digit gives the answer (1 accept, 2 decline), and the ones digit is 0 while the
     * answer is pending and 1 once it is sent.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ACCEPTED_PENDING = 10;
    public static final int STATUS_ACCEPTED = 11;
    public static final int STATUS_DECLINED_PENDING = 20;
    public static final int STATUS_DECLINED = 21;

    private int mStatus;
    private Hero mHero;

    @Override
    public void update(JalvaVex app, JSONObject jsInvitation) throws RequestException {
        super.update(app, jsInvitation);

        try {
            // Building the owner runs Hero.update, which also places that hero in the app's hero
            // cache unless it is the logged-in user.
            mHero = BaseEntity.instanceFromJSON(Hero.class, app, jsInvitation.getJSONObject("owner"));
        } catch (JSONException e) {
            throw new RequestException(600, "Unable to parse InvitablePerson JSON object.", e);
        }
    }

    public boolean isAccepted() {
        return mStatus == STATUS_ACCEPTED || mStatus == STATUS_ACCEPTED_PENDING;
    }

    public boolean isDeclined() {
        return mStatus == STATUS_DECLINED || mStatus == STATUS_DECLINED_PENDING;
    }

    public boolean isPending() {
        return mStatus == STATUS_ACCEPTED_PENDING || mStatus == STATUS_DECLINED_PENDING;
    }

    public int getStatus() {
        return mStatus;
    }

    public Hero getOwner() {
        return mHero;
    }

    public void ignore() {
        mStatus = STATUS_DECLINED_PENDING;
    }

    public void accept() {
        mStatus = STATUS_ACCEPTED_PENDING;
    }

    public void commit(JalvaVex app) throws RequestException {
        // Acts only on a pending status: after accept the status is 10, the accept request is
        // sent, and the status becomes 11; a second commit then does nothing.
        if (isPending()) {
            try {
                if (isAccepted()) {
                    Protocol.acceptFriendshipInvitation(app, getId());
                    mStatus = STATUS_ACCEPTED;
                } else {
                    Protocol.ignoreFriendshipInvitation(app, getId());
                    mStatus = STATUS_DECLINED;
                }
            } catch (RequestException e) {
                // A failed request resets to idle rather than back to the pending answer, so
                // accept or ignore must be called again before retrying; the exception is then
                // rethrown.
                mStatus = STATUS_IDLE;
                throw e;
            }
        }
    }

    public void reset() {
        mStatus = STATUS_IDLE;
    }
}
