/*
 * Hosts the three main tabs (feed, my activity, profile) as embedded activities driven by a
 * LocalActivityManager, which is given every lifecycle call this activity receives. onCreate only
 * sets up the host and records the tab to open. onResume builds the tabs once, the first time the
 * user is logged in, and refreshes the activity badge through SummaryWorker on every resume; a
 * logged-out user is sent to the missions screen for a result. Activity results are handled here
 * for picture edits and the logged-out flow, and are forwarded to the current tab's activity
 * otherwise.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Summary;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.TabButton;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;

public class LHTabHost extends BaseActivity implements TabHost.OnTabChangeListener {

    private static final String TAG = "LHLHTabHost";
    /**
     * Tag of the profile tab; onTabChanged compares against it to hide the action-bar buttons.
     */
    private static final String TAB_PROFILE = "profile";
    TabHost mTabHost;

    private View btnShowOnMap;
    private View btnNewMission;
    /**
     * Tag to select when the tabs are built; it comes from a VIEW intent or from saved state.
     */
    private String mCurrentTab;
    /**
     * Runs the tab content activities; its second argument lets them share this activity's
     * single-instance behaviour.
     */
    private LocalActivityManager mLAM;
    TabWidget mTabWidget;
    private TabButton tabMyActivity;
    private ArrayList<Picture> mPicturesToUpload;
    /**
     * Guards tab creation so repeated onResume calls do not add duplicate tabs.
     */
    private boolean mTabsPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicturesToUpload = new ArrayList<Picture>();

        mLAM = new LocalActivityManager(this, true);
        // Restores the embedded activities' state before the tab host attaches to the manager.
        mLAM.dispatchCreate(savedInstanceState);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // Intent-based tab content needs the activity manager passed to setup.
        mTabHost.setup(mLAM);
        mTabHost.setOnTabChangedListener(this);

        mActionBar.setButtonVisible(R.id.btnNewMission, true);
        btnShowOnMap = mActionBar.findViewById(R.id.btnMapView);
        btnNewMission = mActionBar.findViewById(R.id.btnNewMission);

        // a VIEW intent selects the tab named by the host of its data
        if (intent.getAction() != null &&
                intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
            // For example, data whose host is "profile" opens the profile tab.
            String tab = intent.getData().getHost();
            if (tab != null) {
                mCurrentTab = tab;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mLAM.dispatchResume();

        if (mApp.isUserLogged()) {
            // Tabs are built on the first logged-in resume, so a user who logs in from the
            // missions flow gets them on returning.
            if (!mTabsPrepared) {
                TabHost.TabSpec spec = mTabHost.newTabSpec("Feed")
                        .setIndicator(new TabButton(this, null, R.string.tab_feed,
                                R.drawable.ic_tab_feed)).setContent(
                                Intentor.getMissionsAround(this, false));
                mTabHost.addTab(spec);

                tabMyActivity = new TabButton(this, null, R.string.tab_my_activity,
                        R.drawable.ic_tab_activity);

                spec = mTabHost.newTabSpec("MyActivity").setIndicator(tabMyActivity)
                        .setContent(
                                Intentor.getMissionsActivity(this, mApp.getMe(), false, true));
                mTabHost.addTab(spec);

                spec = mTabHost.newTabSpec(TAB_PROFILE)
                        .setIndicator(new TabButton(this, null, R.string.tab_profile,
                                R.drawable.ic_tab_profile))
                        .setContent(Intentor.getProfile(this, mApp.getMe(), false));
                mTabHost.addTab(spec);

                // Each indicator is cast to RelativeLayout to give it the tab background.
                for (int i=0; i<mTabWidget.getChildCount(); i++) {
                    ((RelativeLayout) mTabWidget.getChildAt(i)).setBackgroundResource(R.drawable.bg_tab);
                }

                // Restored state reaches this point because onRestoreInstanceState runs before
                // onResume.
                mTabHost.setCurrentTabByTag(mCurrentTab);

                mTabsPrepared = true;
            }

            // Runs on every logged-in resume, so the badge reflects the latest summary.
            loadSummary();
        } else {
            // If that activity returns canceled, this host finishes too.
            Intent i = Intentor.getMissionsAround(this);
            startActivityForResult(i, REQUEST_NOT_LOGGED_MISSIONS);
        }
    }

    // summary
    private void loadSummary() {
        // Fetches the summary in the background and updates the my-activity badge.
        new AsyncManager<>(new SummaryWorker(this)).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICTURE_DETAIL:
                if (resultCode == RESULT_EDITED) {
                    // For an edited picture, the shared picture is uploaded as the avatar.
                    // gPicToView is cleared whatever the result.
                    mPicturesToUpload.clear();
                    mPicturesToUpload.add(mApp.gPicToView);
                    // Uploads the edited picture as the avatar, then refreshes with the returned
                    // hero.
                    new AsyncManager<>(new ProfileUpdate(this)).execute();
                }
                mApp.gPicToView = null;
                break;
            case REQUEST_NOT_LOGGED_MISSIONS:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            // Any other request code goes to the activity of the current tab, which must be a
            // BaseActivity.
            default:
                // give results to child activity of current tab
                ((BaseActivity) mLAM.getCurrentActivity()).handleActivityResult(requestCode,
                        resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key written here is the one onRestoreInstanceState reads back.
        outState.putString("JalvaVex.SELECTED_TAB", mTabHost.getCurrentTabTag());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentTab = savedInstanceState.getString("JalvaVex.SELECTED_TAB");
        Log.i(TAG, String.format("current tab restored: %s", mCurrentTab));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Tells the embedded activities whether they are being finished.
        mLAM.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();

        mLAM.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mLAM.dispatchDestroy(isFinishing());
    }

    @Override
    public int getContentView() {
        return R.layout.tabhost;
    }

    // get new summary of activity
    class SummaryWorker extends BackgroundController<Void, Summary> {

        /**
         * Uses the application object of the given activity.
         */
        public SummaryWorker(BaseActivity context) {
            super(context, (JalvaVex) context.getApplication());
        }

        @Override
        public Summary doInBackground(Void... args) throws RequestException {
            return new Summary(Protocol.getSummary(mApp));
        }

        @Override
        public void onBackgroundJobComplete(Summary result) {
            // For example, 3 updated missions show a badge of "3", and 0 hides it.
            if (result.getMissionsUpdated() > 0) {
                tabMyActivity.showBadge(String.valueOf(result.getMissionsUpdated()));
            } else {
                tabMyActivity.hideBadge();
            }
        }

        @Override
        public void onFailure(RequestException e) {
            if (e.getStatusCode() == 401) {
                // unauthorized failures are ignored
            } else {
                super.onFailure(e);
            }
        }
    }

    @Override
    public BaseEntity getEntityObject() {
        return null;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Matches tab tags without regard to case.
        if (tabId.equalsIgnoreCase(TAB_PROFILE)) {
            btnShowOnMap.setVisibility(View.GONE);
            btnNewMission.setVisibility(View.GONE);
        } else {
            btnShowOnMap.setVisibility(View.VISIBLE);
            btnNewMission.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends mPicturesToUpload as the current user's avatar and stores the hero that comes back.
     */
    class ProfileUpdate extends BackgroundController<Void, Hero> {

        public ProfileUpdate(BaseActivity context) {
            super(context, (JalvaVex) context.getApplication());
        }

        @Override
        public Hero doInBackground(Void... args) throws RequestException {
            return Protocol.setAvatar(mApp, mApp.getMe(), mPicturesToUpload);
        }

        @Override
        public void onBackgroundJobComplete(Hero h) {
            mHero = h;
            // Refreshes the screen after storing the returned hero.
            refresh();
        }
    }
}
