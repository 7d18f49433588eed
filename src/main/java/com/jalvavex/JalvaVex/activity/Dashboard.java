/*
 * Home screen that routes taps to other screens based on whether the user is logged in. Guests are
 * sent to the missions-around screen on every resume. For guests, the mission field and the
 * profile and activity buttons call startBecomeAHero instead. onClick either collects an Intent to
 * start once at the end or launches directly through Intentor.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.view.LHEditText;
import com.jalvavex.JalvaVex.view.LHSlidingDrawer;

public class Dashboard extends BaseActivity implements View.OnKeyListener {

    private TextView txtMissionsActivity;
    private LHEditText edtMission;
    private Button btnFakeHandle;
    @SuppressWarnings("unused")
    private LHSlidingDrawer sldNotifications;

    private final String TAG = "LHDashboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        txtMissionsActivity = (TextView) findViewById(R.id.txtMissionsActivity);
        edtMission = (LHEditText) findViewById(R.id.edtMission);
        // The mission field's editor mode follows the login state as read once at creation.
        edtMission.setIsTextEditor(mApp.isUserLogged());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a guest who comes back here is sent on again.
        if (!mApp.isUserLogged()) {
            startActivity(Intentor.getMissionsAround(this));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
    }

    @Override
    public int getContentView() {
        return R.layout.dashboard;
    }

    @Override
    public void onClick(View v) {
        // Cases either fill i, which is started once at the end, or launch directly through
        // Intentor and leave i null.
        Intent i = null;
        switch (v.getId()) {
        case R.id.edtMission:
            if (mApp.isUserLogged()) {
                Intentor.startCallForHelp(this);
            } else {
                Intentor.startBecomeAHero(this);
            }
            break;
        case R.id.btnMissionsAround:
            i = Intentor.getMissionsAround(this);
            break;
        case R.id.btnMissionsActivity:
            // For a logged-in user this button does nothing here.
            if (!mApp.isUserLogged()) {
                Intentor.startBecomeAHero(this);
            }
            break;
        case R.id.btnProfile:
            if (mApp.isUserLogged()) {
                i = Intentor.getProfile(this, mApp.getMe());
            } else {
                Intentor.startBecomeAHero(this);
            }
            break;
        case R.id.btnMessages:
            i = new Intent(this, Messages.class);
            break;
        default:
            super.onClick(v);
            break;
        }

        if (i != null) {
            startActivity(i);
        }
    }

    private void animate(View v) {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
        v.startAnimation(a);
    }

    @Override
    public BaseEntity getEntityObject() {
        return null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only logs; returning false lets the key be handled normally.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.d(TAG, "HOME Button pressed!");
        }

        return false;
    }

    @Override
    public String getTrackingName() {
        return "Dashboard";
    }

}
