/*
 * Offers ways to find friends through linked accounts. Each provider button opens the invite list
 * for that provider when the user already has that account linked, and otherwise starts linking it
 * first. A successful invite or link ends this screen with RESULT_OK, as does the skip button,
 * which appears only when the caller asks for it.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;

public class InviteFriends extends BaseActivity {

    private Button btnSkip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        btnSkip = (Button)findViewById(R.id.btnSkip);

        // EXTRA_SKIPPABLE defaults to false, so the skip button keeps its layout visibility unless
        // the caller sets the extra.
        if(getIntent().getBooleanExtra(EXTRA_SKIPPABLE, false)) {
            btnSkip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three provider cases differ only in the key they pass on; the same key goes to
            // both attach and invite.
            case R.id.btnFriendsFacebook: {
                String provider = "fb";
                if(mApp.getMe().hasAccountAssociated(provider)) {
                    invite(provider);
                } else {
                    attach(provider);
                }
            } break;
            case R.id.btnFriendsTwitter: {
                String provider = "tw";
                if(mApp.getMe().hasAccountAssociated(provider)) {
                    invite(provider);
                } else {
                    attach(provider);
                }
            } break;
            case R.id.btnFriendsLinkedin: {
                String provider = "li";
                if(mApp.getMe().hasAccountAssociated(provider)) {
                    invite(provider);
                } else {
                    attach(provider);
                }
            } break;
            case R.id.btnFriendsContacts: {
            } break;
            case R.id.btnSkip: {
                setResult(RESULT_OK);
                finish();
            } break;
            default: {
                super.onClick(v);
            } break;
        }
    }

    /**
     * Opens Login3rdParty in attach mode for the provider; its result comes back under
     * REQUEST_ATTACH.
     */
    private void attach(String provider) {
        Intent i = new Intent(this, Login3rdParty.class);
        i.putExtra(EXTRA_3RD_PARTY, provider);
        i.putExtra(EXTRA_LOGIN_ACTION, Login3rdParty.ACTION_ATTACH);
        startActivityForResult(i, REQUEST_ATTACH);
    }

    /**
     * Its result comes back under REQUEST_ADD_FRIENDS.
     */
    private void invite(String provider) {
        Intent i = new Intent(this, InviteFriendsList.class);
        i.putExtra(EXTRA_3RD_PARTY, provider);
        startActivityForResult(i, REQUEST_ADD_FRIENDS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A successful link finishes this screen right away instead of opening the invite
            // list, after a toast saying friends are being imported; any other result leaves this
            // screen open.
            case REQUEST_ATTACH: {
                if(resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), R.string.friends_being_imported, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                }
            } break;
            case REQUEST_ADD_FRIENDS: {
                if(resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.invite_friends;
    }

    @Override
    public BaseEntity getEntityObject() {
        return null;
    }

    @Override
    public String getTrackingName() {
        return "InviteFriendsDialog";
    }
}
