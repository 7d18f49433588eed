/*
 * Shows a hero's friends and pending invitations in one list, and in pick mode lets the user
 * choose a friend to share a mission with. onCreate shows any friends the hero already holds, then
 * FriendsDownloader fetches fresh data, updates the hero and redraws. FriendsAdapter reads the
 * hero's invitation and friend lists directly on every call, so each change to those lists must be
 * followed by notifyDataSetChanged. Accepting or ignoring an invitation marks it at once and
 * commits it through HandleAcceptReject. On success the invitation leaves the list, and an
 * accepted one turns its owner into a friend; on failure it is reset.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.menu.HeroMenu;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Invitation;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.HeroItem;
import com.jalvavex.JalvaVex.view.ListHeader;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

public class Friends extends BaseActivity {

    private static final String TAG = "LHFriendsHost";

    /**
     * True when the activity was started with ACTION_PICK. Tapping a friend then asks to share and
     * returns that friend as the result, and the add-friends button is left alone.
     */
    private boolean mPickerMode;

    private ListView lvFriends;
    private ViewAnimator vswContent;
    /**
     * Friend chosen by the last tap in pick mode; the share dialog reads it, so it is null until a
     * friend row has been tapped.
     */
    public Hero selectedHero;

    private HeroMenu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and the downloader dereference mHero without checks, so the activity refuses
        // to start without one.
        if (mHero == null) {
            throw new InvalidParameterException("It is necessary to specify existing hero to launch the activity!");
        }

        mPickerMode = Intent.ACTION_PICK.equalsIgnoreCase(intent.getAction());

        FriendsAdapter friendsAdapter = new FriendsAdapter();

        lvFriends = (ListView)findViewById(R.id.lvContent);
        vswContent = (ViewAnimator)findViewById(R.id.vswContent);

        ((TextView)findViewById(R.id.txtProgressMessage)).setText(R.string.loading_friends);
        lvFriends.setAdapter(friendsAdapter);

        mMenu = new HeroMenu(this);

        // Friends already held are shown at once by switching to the list child; otherwise the
        // animator stays on its first child until the download finishes. The download runs either
        // way to refresh the data.
        if(mHero.getFriends().size() > 0)
            vswContent.setDisplayedChild(1);
        new AsyncManager<Void,JSONObject>(new FriendsDownloader(this, mApp)).execute();

        setupActionBarButtons();
        mActionBar.setMenu(mMenu);
        lvFriends.setFastScrollEnabled(true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // The result carries the chosen hero's id and name plus the mission id this activity
            // was started with, so the caller can tie the share to that mission.
            case DIALOG_CONFIRM_FRIEND_SHARE: {
                AlertDialog.Builder db = new AlertDialog.Builder(this);

                db.setTitle("Share with friend").
                        setMessage(getString(R.string.confirm_share_with_friend, selectedHero.getName()));

                db.setNegativeButton("Don't share", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                db.setPositiveButton("Share", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        // selectedHero is set by the row click before its dialog is shown, and this
                        // handler reads it.
                        i.putExtra(EXTRA_HERO_ID, selectedHero.getId());
                        i.putExtra(EXTRA_HERO_NAME, selectedHero.getName());
                        i.putExtra(EXTRA_MISSION_ID,
                                getIntent().getStringExtra(EXTRA_MISSION_ID));
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                });

                dialog = db.create();
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void setupActionBarButtons() {
        // The add-friends button is touched only for the user's own hero outside pick mode, and is
        // visible only while that hero has no "fb" account linked.
        if(this.mApp.isItMe(mHero) && !mPickerMode) {
            mActionBar.setButtonVisible(R.id.btnAddFriends, !this.mHero.hasAccountAssociated("fb"));
        }
    }

    @Override
    public int getContentView() {
        return R.layout.friends_host;
    }

    protected boolean hasNewMissionButton() {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Assumes every view registered for a context menu is a HeroItem; the menu is filled for
        // the hero shown in that row.
        mMenu.setMenu(menu, ((HeroItem)v).getHero());
    }

    @Override
    public BaseEntity getEntityObject() {
        return this.mHero;
    }

    @Override
    public String getTrackingName() {
        return "Friends";
    }

    /**
     * Rows run as a header, then the invitations followed by a second header when any exist, then
     * the friends. The position-to-item mapping is recomputed from the current list sizes on each
     * call, so nothing goes stale between changes.
     */
    class FriendsAdapter extends BaseAdapter implements
            HeroItem.IAcceptIgnoreListener<Invitation>, View.OnClickListener {

        private static final int HEADER = 0;
        private static final int FRIEND = 1;
        private static final int INVITATION = 2;

        @Override
        public void onClick(View v) {
            if(mPickerMode) {
                Hero h = ((HeroItem)v).getHero();
                // This must be assigned before the dialog is shown, because the dialog builds its
                // message and result from it.
                selectedHero = h;
                // built anew each time, so its message names the friend tapped this time
                removeDialog(DIALOG_CONFIRM_FRIEND_SHARE);
                showDialog(DIALOG_CONFIRM_FRIEND_SHARE);
            }
        }

        @Override
        public void onAccept(Invitation hi) {
            hi.accept();
            new AsyncManager<Invitation,Void>(new HandleAcceptReject(Friends.this, mApp)).execute(hi);
            notifyDataSetChanged();
        }

        @Override
        public void onIgnore(Invitation hi) {
            hi.ignore();
            new AsyncManager<Invitation,Void>(new HandleAcceptReject(Friends.this, mApp)).execute(hi);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int friendsCount = mHero.getFriends().size();
            int invitationsCount = mHero.getInvitations().size();
            // With 2 invitations and 3 friends this gives 1 + 3 + 2 + 1 = 7 rows: header at 0,
            // invitations at 1 and 2, the friends header at 3 and friends at 4 to 6. With no
            // invitations the second header is dropped, so 3 friends give 4 rows.
            return 1 + friendsCount + invitationsCount + (invitationsCount == 0 ? 0 : 1);
        }

        private int getInvitationIndex(int position) {
            int invCount = mHero.getInvitations().size();

            // Returns position - 1 for rows just after the top header, up to the invitation count,
            // else -1; position 0 also gives -1. In the example above, position 2 maps to
            // invitation 1 and position 3 to -1.
            return (invCount > 0 && (position - 1 < invCount)) ? (position - 1) : -1;
        }

        private int getFriendIndex(int position) {
            int invCount = mHero.getInvitations().size();

            // Skips the top header and, when invitations exist, the invitations and their trailing
            // header. With 2 invitations, position 4 maps to friend 0 and position 3 to -1; with
            // none, position 1 maps to friend 0.
            return position - 1 - (invCount > 0 ? invCount + 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            Object o = null;
            int index = getFriendIndex(position);

            // Friends are tried first because a negative friend index means the row lies above the
            // friends; header rows end up as null.
            if(index >= 0) {
                o = mHero.getFriends().get(index);
            } else {
                index = getInvitationIndex(position);
                o = index >= 0 ? mHero.getInvitations().get(index) : null;
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            // Position 0 is the only header when there are no invitations, so its title switches
            // between the pending-approval text and the friend count; the header after the
            // invitations always shows the count.
            if(position == 0) {
                view = setHeader(convertView, hasInvitations() ? getString(R.string.friends_pending_approval) :
                                                                 getString(R.string.friends, mHero.getFriendsCount()));
            } else {
                int viewType = getItemViewType(position);

                switch (viewType) {
                    case HEADER: {// header.
                        view = setHeader(convertView, getString(R.string.friends, mHero.getFriendsCount()));
                    } break;

                    case FRIEND: {// Friend
                        // The click listener is attached only when a view is first created and
                        // recycled views keep it, which holds because mPickerMode is set once, in
                        // onCreate.
                        if(convertView == null) {
                            convertView = new HeroItem(Friends.this, this);
                            if(mPickerMode) {
                                convertView.setOnClickListener(this);
                            }
                        }
                        ((HeroItem)convertView).setData((BaseEntity)getItem(position));
                        view = convertView;
                    } break;

                    case INVITATION: {
                        // Invitation
                        if(convertView == null) {
                            // Invitation rows get the adapter as their accept/ignore listener but
                            // no click listener, so in pick mode only friends can be chosen.
                            convertView = new HeroItem(Friends.this, this);
                        }
                        ((HeroItem)convertView).setData((Invitation)getItem(position));
                        view = convertView;
                    } break;

                    default: {
                        Log.e(TAG, "Unknown ItemViewType");
                        view = null;
                    } break;
                }
            }
            return view;
        }

        private View setHeader(View view, String title) {
            ListHeader header;
            // The cast relies on the list recycling views by type, so a header row only receives a
            // view that was built as a header.
            if(view == null) {
                header = new ListHeader(Friends.this, null);
            } else {
                header = (ListHeader)view;
            }

            header.setTitle(title);
            return header;
        }

        @Override
        public int getItemViewType(int position) {
            // Invitations are checked first; rows matching neither invitations nor friends, namely
            // position 0 and the header after the invitations, are HEADER.
            return position == 0 ? HEADER : (getInvitationIndex(position) >= 0 ? INVITATION : (getFriendIndex(position) >= 0 ? FRIEND : HEADER));
        }

        @Override
        public int getViewTypeCount() {
            // Read once when the list is attached, so all three types are declared even while no
            // invitations are held: a download may add them later.
            return 3;
        }

        private boolean hasInvitations() {
            return mHero.getInvitations().size() > 0;
        }
        /**
         * Each instance handles one invitation: doInBackground stores it in mInvitation so that
         * the completion and failure callbacks can act on it.
         */
        class HandleAcceptReject extends BackgroundController<Invitation, Void> {

            Invitation mInvitation;

            public HandleAcceptReject(Activity context, JalvaVex app) {
                super(context, app);
            }

            @Override
            public Void doInBackground(Invitation... args)
                    throws RequestException {
                mInvitation = args[0];

                mInvitation.commit(mApp);
                return null;
            }

            @Override
            public void onBackgroundJobComplete(Void result) {
                // Only after a successful commit does the invitation leave the list; an accepted
                // one also adds its owner as a friend, which shifts the friend rows.
                mHero.getInvitations().remove(mInvitation);
                if(mInvitation.isAccepted()) {
                    mHero.addFriend(mInvitation.getOwner());
                }

                FriendsAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onFailure(RequestException e) {
                super.onFailure(e);
                // On failure the invitation is not removed; it is reset and the list is redrawn
                // instead.
                mInvitation.reset();
                FriendsAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the hero's user info together with friends as JSON and applies it to mHero and the
     * list.
     */
    class FriendsDownloader extends BackgroundController<Void,JSONObject> {

        public FriendsDownloader(Activity context, JalvaVex app) {
            super(context, app);
        }

        @Override
        public JSONObject doInBackground(Void... args)
                throws RequestException {
            try {
                return new JSONObject(Protocol.getUserInfoWithFriends(mApp, mHero.getId()));
            } catch (JSONException e) {
                // A response that is not valid JSON is wrapped as a RequestException with code
                // 600, so doInBackground throws only its declared exception type.
                throw new RequestException(600, e);
            }
        }

        @Override
        public void onBackgroundJobComplete(JSONObject result) {
            try {
                mHero.update(mApp, result);
                ((BaseAdapter) lvFriends.getAdapter()).notifyDataSetChanged();
                // When the hero shown is the app's own user, the raw response is also handed to
                // the app so its stored user data matches.
                if(mHero.equals(mApp.getMe())) {
                    mApp.updateUserData(result.toString());
                }
                vswContent.setDisplayedChild(1);
                // Runs again because the update may have changed which accounts are linked, and
                // that decides the add-friends button.
                setupActionBarButtons();
            } catch (RequestException e) {
                // If the update fails, the failure is shown and the view is left as it was, which
                // may still be the loading message.
                onFailure(e);
            }
        }

    }
}
