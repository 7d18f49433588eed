/*
 * Lists missions in one of three modes: the logged-in feed with Nearby, Friends and Worldwide
 * tabs, a hero's activity, or the missions of a skill. refresh picks a missions service from mTab
 * or the mode and hands it to the app's MissionsController. Results come back through the
 * IMissionsListener callbacks missionsUpdated and downloadFailure. maMissions is the one list the
 * adapter reads, so it is kept across configuration changes by onRetainNonConfigurationInstance.
 * It is also saved as mission ids in the bundle and rebuilt from the mission cache on restore.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.adapter.MissionsAdapter;
import com.jalvavex.JalvaVex.menu.BaseMenu;
import com.jalvavex.JalvaVex.menu.MissionMenu;
import com.jalvavex.JalvaVex.menu.MissionsMenu;
import com.jalvavex.JalvaVex.mission.AbstractMissionsService;
import com.jalvavex.JalvaVex.mission.FriendsMissionsService;
import com.jalvavex.JalvaVex.mission.IMissionsListener;
import com.jalvavex.JalvaVex.mission.MissionsActivityService;
import com.jalvavex.JalvaVex.mission.MissionsAroundService;
import com.jalvavex.JalvaVex.mission.MissionsController;
import com.jalvavex.JalvaVex.mission.MissionsOfSkillService;
import com.jalvavex.JalvaVex.mission.WorldwideMissionsService;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.view.MissionItem;
import com.zalravio.wilda.location.LocationManager;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;

public class Missions extends BaseLocationActivity implements View.OnClickListener, IMissionsListener {

    private static final String TAG = "LHMissions";

    /**
     * Tab codes start at 1, so mTab's default of 0 means no tab is active and refresh chooses its
     * service from the mode instead.
     */
    private final static int TAB_NEARBY = 1;
    private final static int TAB_FRIENDS = 2;
    private final static int TAB_WORLDWIDE = 3;
    private final static String MISSION_IDS = "com.jalvavex.Missions.MISSION_IDS";

    private LinearLayout llBecomeAHero;
    private LinearLayout llNear;
    private ListView lvMissions;
    /**
     * Read from EXTRA_MY_ACTIVITY; it only matters when mHero is set, as isMyActivityView requires
     * both.
     */
    private boolean myActivity;
    private View prbWorking;
    private TextView txtProgressMessage;
    private TextView txtNear;
    private ArrayList<Mission> maMissions;
    private MissionsAdapter mMissionsAdapter;
    private MissionMenu mContextMenu;
    private MissionsMenu mMenu;
    private int mTab;
    private ImageButton btnMapView;
    private ViewAnimator vswContent;

    private AbstractMissionsService mNearbyService;
    private AbstractMissionsService mFriendsService;
    private AbstractMissionsService mWorldwideService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.d(TAG, "onCreate");

	myActivity = intent.getBooleanExtra(EXTRA_MY_ACTIVITY, false);
	lvMissions = (ListView) findViewById(R.id.lvContent);
	llBecomeAHero = (LinearLayout) findViewById(R.id.llBecomeAHero);
	llNear = (LinearLayout) findViewById(R.id.llNear);
	txtNear = (TextView) findViewById(R.id.txtNear);
	vswContent = (ViewAnimator) findViewById(R.id.vswContent);
	prbWorking = findViewById(R.id.backgroundProgress);
	txtProgressMessage = (TextView) findViewById(R.id.txtProgressMessage);
	if (mActionBar != null) {
	    btnMapView = (ImageButton) mActionBar.findViewById(R.id.btnMapView);
	    btnMapView.setOnClickListener(this);
	}

	// If activity has been destroyed and had any missions downloaded, savedInstanceState is not null.
	// They are restored in onRestoreInstanceState()
	maMissions = (ArrayList<Mission>) getLastNonConfigurationInstance();
	if (maMissions == null) {
	    maMissions = new ArrayList<Mission>();
	}

	// A retained non-empty list goes straight to the list page (child 1); otherwise child 0 stays
	// up until results arrive.
	vswContent.setDisplayedChild(maMissions.size() > 0 ? 1 : 0);
	setMissionsAdapter();

	mContextMenu = new MissionMenu(this);
	mMenu = new MissionsMenu(this);

	// Only a logged-in feed gets the tab toolbox and starts on Nearby; every other mode keeps mTab
	// at 0.
	if (isFeedView() && mApp.isUserLogged()) {
	    findViewById(R.id.toolbox).setVisibility(View.VISIBLE);
	    mTab = TAB_NEARBY;
	}

	// Extract state data
	if (savedInstanceState != null) {
	    onRestoreInstanceState(savedInstanceState);
	}
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
	// Returns the list object itself, so the next instance's onCreate gets the same missions back
	// without a new download.
	return maMissions;
    }

    protected boolean isFeedView() {
	// The feed is whatever is neither a hero's activity nor a skill listing.
	return mHero == null && !isSkillMissions();
    }

    protected boolean isActivityView() {
	return mHero != null;
    }

    protected boolean isMyActivityView() {
	return mHero != null && myActivity;
    }

    public boolean isSkillMissions() {
	// A null action is not a skill view; otherwise the action is compared ignoring case.
	return getIntent().getAction() != null
		&& getIntent().getAction().equalsIgnoreCase(ACTION_VIEW_SKILL_MISSIONS);
    }

    @Override
    protected void onResume() {
	super.onResume();
	Log.d(TAG, "onResume");

	// Logged-in users lose the become-a-hero prompt and, outside activity view, get the
	// near-address row.
	if (mApp.isUserLogged()) {
	    llBecomeAHero.setVisibility(View.GONE);
	    if(!isActivityView())
		llNear.setVisibility(View.VISIBLE);
	} else {
	    llBecomeAHero.setVisibility(View.VISIBLE);
	}

	if (btnMapView != null)
	    btnMapView.setVisibility(View.VISIBLE);
	
	// Tell the adapter to reprint views in case any view has been created or updated elsewhere
	if (mMissionsAdapter != null) {
	    mMissionsAdapter.notifyDataSetChanged();
	}
    }

    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btnMapView:
	    mMenu.doAction(BaseMenu.MISSION_MAP_DOEVENT);
	    break;
	// Each tab button sets mTab before switchTab, which reads it to choose the cached service and
	// then reloads.
	case R.id.btnMissionsNearby:
	    mTab = TAB_NEARBY;
	    switchTab();
	    break;
	case R.id.btnMissionsWorldwide:
	    mTab = TAB_WORLDWIDE;
	    switchTab();
	    break;
	case R.id.btnFriendsMissions:
	    mTab = TAB_FRIENDS;
	    switchTab();
	    break;
	case R.id.btnBecomeAHero:
	    Intentor.startBecomeAHero(this);
	    break;
	default:
	    super.onClick(v);
	}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	mContextMenu.setMenu(menu, ((MissionItem) v).getMission());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	mMenu.setMenu(menu);
	return super.onCreateOptionsMenu(menu);
    }

    private void setMissionsAdapter() {
	// The adapter holds a reference to maMissions, so later updates must change that list in place
	// rather than replace it.
	mMissionsAdapter = new MissionsAdapter(this, 0, maMissions, this,
		isMyActivityView() ? MissionItem.TYPE_ACTIVITY : MissionItem.TYPE_FEED);
	lvMissions.setAdapter(mMissionsAdapter);
    }

    /**
     * Each call builds a new service, so a tab's earlier service is replaced by the newest one.
     * The three tab services are kept in fields so switchTab can prefill from them. With mTab at
     * 0, the choice goes activity, then skill (with EXTRA_SKILL_ID), then missions around, and
     * that service is not stored.
     */
    public void refresh() {
	super.refresh();
	txtProgressMessage.setText(R.string.loading_requests);
	prbWorking.setVisibility(View.VISIBLE);

	MissionsController controller = mApp.getMissionsController();
	switch (mTab) {
	case TAB_NEARBY:
	    Log.d(TAG, "Loading missions around...");
	    mNearbyService = new MissionsAroundService(this, mApp, R.string.loading_requests, this);
	    controller.load(mNearbyService, mHero);
	    break;
	case TAB_FRIENDS:
	    Log.d(TAG, "Loading friends missions...");
	    mFriendsService = new FriendsMissionsService(this, mApp, R.string.loading_requests, this);
	    controller.load(mFriendsService, mHero);
	    break;
	case TAB_WORLDWIDE:
	    Log.d(TAG, "Loading worldwide missions...");
	    mWorldwideService = new WorldwideMissionsService(this, mApp, R.string.loading_requests, this);
	    controller.load(mWorldwideService, mHero);
	    break;
	default:
	    if (isActivityView()) {
		Log.d(TAG, "Loading My Activity...");
		controller.load(new MissionsActivityService(this, mApp, R.string.loading_requests, isMyActivityView(),
			this), mHero);
	    } else if (isSkillMissions()) {
		Log.d(TAG, "Loading missions using the skill...");
		controller.load(
			new MissionsOfSkillService(this, mApp, R.string.loading_requests, this, intent
				.getStringExtra(EXTRA_SKILL_ID)), mHero);
	    } else {
		controller.load(new MissionsAroundService(this, mApp, R.string.loading_requests, this), mHero);
	    }
	    break;
	}
    }

    public void switchTab() {
	MissionsController controller = mApp.getMissionsController();
	AbstractMissionsService service = null;
	switch (mTab) {
	case TAB_NEARBY:
	    service = mNearbyService;
	    break;
	case TAB_FRIENDS:
	    service = mFriendsService;
	    break;
	case TAB_WORLDWIDE:
	    service = mWorldwideService;
	    break;
	}
	// A tab loaded before passes its last service to prefill; a tab never loaded shows child 0.
	// For example, the first tap on Friends finds mFriendsService null, and refresh then creates
	// it. Either way refresh starts a new load.
	if (service != null)
	    controller.prefill(service, this);
	else 
	    vswContent.setDisplayedChild(0);
	refresh();
    }

    @Override
    public void onLocationChanged(Location loc) {
	super.onLocationChanged(loc);
	// Only the first fix triggers a load, because location updates stop right after it.
	refresh();
	stopReceivingLocation();
    }

    @Override
    public void onLocationUnavailable() {
	super.onLocationUnavailable();
	Toast.makeText(this, "Can not get your location!", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	if (savedInstanceState != null) {
	    // Falls back to 0, no tab, when nothing was saved.
	    mTab = savedInstanceState.getInt("tab", 0);
	    String[] missionIds = savedInstanceState.getStringArray(MISSION_IDS);
	    // Each saved id is looked up in gMissionsCache in order. A RequestException ends the loop,
	    // keeping the missions found so far, and goes to handleRequestException.
	    maMissions = new ArrayList<Mission>(missionIds.length);
	    try {
		for (String mid : missionIds) {
		    maMissions.add(mApp.gMissionsCache.get(mid));
		}
	    } catch (RequestException e) {
		handleRequestException(e);
	    }
	    // maMissions is a new list here, so the adapter is rebuilt over it.
	    setMissionsAdapter();
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	Log.d(TAG, "onSaveInstanceState");
	// Ids are stored in list order so onRestoreInstanceState can rebuild the same sequence.
	String[] missionIds = new String[maMissions.size()];
	int i = 0;
	for (Mission m : maMissions) {
	    missionIds[i++] = m.getId();
	}
	outState.putStringArray(MISSION_IDS, missionIds);
	outState.putInt("tab", mTab);
    }

    public int getContentView() {
	return R.layout.missions;
    }

    public void missionsUpdated(Mission[] missions) {
	// Null means there is nothing to show: child 0 comes up and the current list is left as it is.
	if (missions == null) {
	    if (vswContent != null)
		vswContent.setDisplayedChild(0);	    
	    return;
	} 
	// An empty result in the user's own activity shows child 2; any other result, empty or not,
	// shows the list.
	if(missions.length == 0 && isMyActivityView()) {
	    vswContent.setDisplayedChild(2);
	}
	else {
	    vswContent.setDisplayedChild(1);
	}
	// Reuse original missions array in case the adapter was previously initialized
	// with a reference to it. If not, the adapter will keep the reference of the old array.
	maMissions.clear();
	for (Mission m : missions) {
	    // Inserting at index 0 reverses the order: missions [A, B, C] end up listed as C, B, A.
	    maMissions.add(0, m);
	}
	mMissionsAdapter.notifyDataSetChanged();
	lvMissions.invalidateViews();
    }

    public void onLocating() {
    }

    public void onAddressed(Address address) {
	// Shows the near label, then the address as LocationManager formats it.
	txtNear.setText(String.format("%s %s", getString(R.string.near), LocationManager.formatAddress(address)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case REQUEST_LOGIN:
	    // After a successful login the dashboard is opened.
	    if (resultCode == RESULT_OK) {
		Intentor.startDashboard(this);
	    }
	    break;
	case REQUEST_MISSION_DETAIL:
	    // DELETE_ACTIVITY_CODE carries the id of a mission to drop from the list; any other result
	    // rebuilds the views.
	    if (resultCode == DELETE_ACTIVITY_CODE) {
		// Finds the first adapter item whose id equals the returned one, removes only that one and
		// stops; no match leaves the list unchanged.
		String id = data.getExtras().getString(EXTRA_MISSION_ID);
		MissionsAdapter adapter = (MissionsAdapter) lvMissions.getAdapter();
		for (int i = 0; i != adapter.getCount(); ++i) {
		    Mission mission = adapter.getItem(i);
		    if (mission.getId().contentEquals(id)) {
			adapter.remove(mission);
			lvMissions.invalidateViews();
			break;
		    }
		}
	    } else {
		mMissionsAdapter.notifyDataSetInvalidated();
	    }
	    break;
	default:
	    super.onActivityResult(requestCode, resultCode, data);
	}
    }

    public BaseEntity getEntityObject() {
	return null;
    }

    /**
     * Deleting removes the entity, which must then be a Mission; marking done only redraws the rows.
     */
    public void doAfterAction(int code, BaseEntity entity) {
	switch (code) {
	case BaseMenu.DELETE_DOEVENT:
	    mMissionsAdapter.remove((Mission) entity);
	    lvMissions.invalidateViews();
	    break;
	case BaseMenu.MARKASDONE_DOEVENT:
	    lvMissions.invalidateViews();
	    break;
	default:
	    super.doAfterAction(code, entity);
	}
    }

    @Override
    protected boolean requiresAddress() {
	// An address is needed everywhere except activity view, which has no near row.
	return !isActivityView();
    }

    @Override
    public String getTrackingName() {
	return isActivityView() ? "MyActivity" : "MissionsAround";
    }

	@Override
	public void downloadFailure() {
		// The progress view is hidden and its message becomes the error; the list keeps what it
		// had.
		txtProgressMessage.setText(R.string.missions_error);
	    prbWorking.setVisibility(View.GONE);		
	}
}
