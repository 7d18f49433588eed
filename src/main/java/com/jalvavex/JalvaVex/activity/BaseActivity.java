/*
 * Shared base for the app's screens. onCreate inflates the subclass layout, stores the application
 * object, resolves the hero named by EXTRA_HERO_ID and finds the action bar, which may belong to
 * the parent activity. onResume logs a tracking event at most once per instance, and onStop and
 * onDestroy end and flush logging. onActivityResult routes camera, gallery and crop results and
 * starts friend sharing in the background. A logout menu item opens a confirmation dialog that
 * logs out and returns to the dashboard, and request failures go through handleRequestException,
 * where a 401 ends the session.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.interfaces.IActionListener;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.ActionBar;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;
import com.zalravio.wilda.picture.PictureManager;

import java.util.HashMap;

public abstract class BaseActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, IActionListener, MenuItem.OnMenuItemClickListener {

	private static final String TAG = "LHBaseActivity";
	
	/**
	 * Result code equal to RESULT_FIRST_USER (1). It has the same value as REQUEST_LOGIN, but that
	 * one is matched against request codes rather than result codes.
	 */
	public static final int RESULT_EDITED = RESULT_FIRST_USER;
	
	public final static String ACTION_PROGRESS = "com.jalvavex.JalvaVex.ACTION_PROGRESS";

	public final static String EXTRA_LATITUDE = "com.jalvavex.JalvaVex.EXTRA_LATITUDE";

	public final static String EXTRA_3RD_PARTY = "com.jalvavex.JalvaVex.EXTRA_3RD_PARTY_LOGIN";

	public final static String EXTRA_MY_ACTIVITY = "com.jalvavex.JalvaVex.EXTRA_MY_ACTIVITY";
	
	public final static String EXTRA_PROGRESS = "com.jalvavex.JalvaVex.EXTRA_PROGRESS";

	public final static String EXTRA_LONGITUDE = "com.jalvavex.JalvaVex.EXTRA_LONGITUDE";

	public final static String EXTRA_MISSION_ID= "com.jalvavex.JalvaVex.EXTRA_MISSION_ID";
	
	public static final String EXTRA_HERO_NAME = "com.jalvavex.JalvaVex.EXTRA_HERO_NAME";
	
	public static final String EXTRA_HERO_ID = "com.jalvavex.JalvaVex.EXTRA_HERO_ID";
	
	public static final String EXTRA_SKILL_ID = "com.jalvavex.JalvaVex.EXTRA_SKILL_ID";

	public final static String EXTRA_GUID = "com.jalvavex.JalvaVex.EXTRA_GUID";
	
	public static final String EXTRA_LOGIN_ACTION = "com.jalvavex.JalvaVex.EXTRA_LOGIN_ACTION";
	
	/**
	 * Request codes are offsets from REQUEST_LOGIN (1): REQUEST_LOCATION is 2, up to
	 * REQUEST_NOT_LOGGED_MISSIONS at 11, and REQUEST_PICK_IMAGE and REQUEST_PICK_FRIEND continue
	 * at 12 and 13. A new code needs an unused value, because onActivityResult here and in
	 * subclasses switches on them.
	 */
	public static final int REQUEST_LOGIN = RESULT_FIRST_USER;
	
	public static final int REQUEST_ADD_SKILL = REQUEST_LOGIN + 6;
	
	public static final int REQUEST_PICTURE_DETAIL = REQUEST_LOGIN + 7;
	
	public static final int REQUEST_ADD_SKILLS = REQUEST_LOGIN + 8;
	
	public static final int REQUEST_ADD_FRIENDS = REQUEST_LOGIN + 9;
	
	public static final int REQUEST_CAPTURE_IMAGE = REQUEST_LOGIN + 4;
	
	public static final int REQUEST_CROP_IMAGE = REQUEST_LOGIN + 5;
	
	public static final String EXTRA_MISSION_TEXT = "com.jalvavex.JalvaVex.EXTRA_MISSION_TEXT";
	
	public static final int REQUEST_MISSION_DETAIL = REQUEST_LOGIN + 3;

	public static final int REQUEST_NOT_LOGGED_MISSIONS = REQUEST_LOGIN + 10;
	
	public final static String ACTION_VIEW_SKILL_MISSIONS = "com.jalvavex.JalvaVex.ACTION_VIEW_SKILL_MISSIONS";
	
	public final static String EXTRA_SKIPPABLE = "com.jalvavex.JalvaVex.EXTRA_SKIPPABLE";
	
	protected static final int REQUEST_LOCATION = REQUEST_LOGIN + 1;
	
	protected static final int REQUEST_ATTACH = REQUEST_LOGIN + 2;

	public static final int REQUEST_PICK_IMAGE = RESULT_FIRST_USER + 11;
	
	public static final int REQUEST_PICK_FRIEND = RESULT_FIRST_USER + 12;

	public final static String EXTRA_PICTURES = "com.jalvavex.JalvaVex.EXTRA_PICTURES";
	
	public static final String EXTRA_PICTURE = "com.jalvavex.JalvaVex.EXTRA_PICTURE_URL";

	public static final String EXTRA_PICTURE_PREVIEW = "com.jalvavex.JalvaVex.EXTRA_PICTURE_PREVIEW";	

	protected static final int DELETE_ACTIVITY_CODE = RESULT_FIRST_USER;

	/**
	 * Dialog ids for showDialog. Subclass onCreateDialog chains end in this class, so ids must
	 * stay distinct from DIALOG_LOGOUT (1) and from subclass ids such as 100.
	 */
	public static final int DIALOG_LOADING = 11;

	public static final int DIALOG_CONFIRM_FRIEND_SHARE = 10;
	
	private static final int DIALOG_LOGOUT = 1;
	
	public static final String EXTRA_SHOW_LOCATION_PROBLEM_DIALOG = "com.jalvavex.JalvaVex.EXTRA_LOCATION_PROBLEM_DIALOG";

	public static final String EXTRA_SKILL = "com.jalvavex.JalvaVex.EXTRA_SKILL";

	public static final String EXTRA_SKILLS = "com.jalvavex.JalvaVex.EXTRA_SKILLS";

	public static final String EXTRA_HAS_ACTIONBAR = "com.jalvavex.JalvaVex.EXTRA_HAS_ACTIONBAR";
	
	public enum Buttons {
		NEW_MISSION,;
	}
	
	protected JalvaVex mApp;
	
	protected Hero mHero;
	
	protected String mHeroId;
	
	protected ActionBar mActionBar;
	
	/**
	 * Launch intent, cached in onCreate.
	 */
	protected Intent intent;

	protected Uri mImageUri;
	
	/**
	 * Set after the first onResume, so the tracking event is logged once per instance and not on
	 * every return to the screen.
	 */
	private boolean mTracked;
	
	private MenuItem mnuLogout;
	
	private Dialog dlgLogout;
	
	protected AlertDialog dlgNobodyHelped;

	protected AlertDialog dlgHelpfulHeroes;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can locate R.id.actionBar further down.
		setContentView(getContentView());
		mApp = (JalvaVex) getApplication();
		mApp.logInit(this);
		intent = getIntent();
		mHeroId = intent.getStringExtra(EXTRA_HERO_ID);
		// With no hero id in the intent, mHero stays null.
		if (mHeroId != null){
			try {
				// The logged-in user's own id, compared ignoring case, is served by getMe; any
				// other id comes from the shared heroes cache. A RequestException from either is
				// reported instead of aborting onCreate, and mHero then stays null.
				if (mApp.isUserLogged() && mApp.getLoggedUserId().equalsIgnoreCase(mHeroId)){
					mHero = mApp.getMe();
				}else{
					mHero = mApp.gHeroesCache.get(mHeroId);
				}
			} catch (RequestException e) {
				handleRequestException(e);
			}
		}
		Log.d(TAG, "!!!! "+this.getClass().getSimpleName());
		// Callers pass EXTRA_HAS_ACTIONBAR false to hide this screen's bar; the default is true.
		boolean hasActionBar = getIntent().getBooleanExtra(EXTRA_HAS_ACTIONBAR, true);
		mActionBar = ((ActionBar) findViewById(R.id.actionBar));
		// If the layout has no R.id.actionBar, mActionBar stays null.
		if (mActionBar != null){
			mActionBar.setVisibility(hasActionBar?View.VISIBLE:View.GONE);
			if (!hasActionBar){
				// the action bar is hidden here, so use the one of the parent activity
				mActionBar = ((ActionBar) getParent().findViewById(R.id.actionBar));
			}
		}
	}
	
	protected void setActionBar(ActionBar actionBar){
		mActionBar = actionBar;
	}


	public boolean hasActionBar(){
		// True only when a bar was found and is visible. After the swap to the parent's bar, that
		// bar's visibility is what counts.
		return mActionBar != null && mActionBar.getVisibility() == View.VISIBLE;
	}
		
	public abstract int getContentView();
	
	@Override
	protected void onResume() {
		super.onResume();
		if ( ! mTracked) {
			// Subclasses opt in by returning a non-null name; the properties map is sent along
			// with it and may be null.
			if (getTrackingName() != null)
				mApp.logEvent(getTrackingName(), getTrackingProperties());
			mTracked = true;
		}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(TAG, "OnLowMemory: I am nice and I am going to empty my cache :)");
		// Drops PictureManager's cached images to release memory.
		PictureManager.clearCache();
	}
	
	public String getTrackingName() {
		return null;
	}
	
	public HashMap<String,String> getTrackingProperties() {
		return null;
	}
	

	public abstract BaseEntity getEntityObject();
	
	public void refresh(){};

	/**
	 * REQUEST_CROP_IMAGE and every unlisted code fall to the default branch and reach the
	 * framework handler.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK){
				// A camera capture reuses whatever mImageUri currently holds, so only the crop
				// step remains.
				cropImage();
			}
			break;
		case REQUEST_PICK_IMAGE:
			if (resultCode == RESULT_OK){
				// The picked image's URI replaces mImageUri so that cropImage reads from it.
				mImageUri = data.getData();
				cropImage();
			}
			break;
		case REQUEST_PICK_FRIEND:
			if (resultCode == RESULT_OK) {
				// The friend picker returns the friend's hero id, the mission id and the friend's
				// name as extras. The name is used only in the progress message.
				new AsyncManager<Void, Void>(new ShareWithFriendWorker(this, mApp, data.getStringExtra(BaseActivity.EXTRA_HERO_ID),
										data.getStringExtra(BaseActivity.EXTRA_MISSION_ID), data.getStringExtra(BaseActivity.EXTRA_HERO_NAME))).execute();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * Background job that shares a mission with one friend. The constructor formats the progress
	 * text, and doInBackground makes the protocol call.
	 */
	public static class ShareWithFriendWorker extends BackgroundController<Void, Void> {
		
		private String mMissionId;
		private String mHeroId;
		public ShareWithFriendWorker(Activity context, JalvaVex app, String heroId, String missionId, String heroName) {
			super(context, app, context.getString(R.string.sharing_request_with_friend, heroName));
			mMissionId = missionId;
			mHeroId = heroId;
		}

		@Override
		public Void doInBackground(Void... args) throws RequestException {
			// Any RequestException thrown here is left to BackgroundController to handle.
			Protocol.shareWithFriend(mApp, mMissionId, mHeroId);
			return null;
		}
 
		@Override
		public void onBackgroundJobComplete(Void result) {
			Toast.makeText(mApp, R.string.shared_successfully, Toast.LENGTH_LONG).show();
		}
	}
	
	private void cropImage() {
		// The same URI is both input and output, so the cropped image overwrites the source. The
		// result comes back under REQUEST_CROP_IMAGE.
		startActivityForResult(Intentor.getCropPictureFromCamera(this, mImageUri, mImageUri), REQUEST_CROP_IMAGE);
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Settings appears for a logged-in user, or for anyone in a debug build, and opens through
		// its attached intent rather than through this listener.
		if (mApp.isDebug() || mApp.isUserLogged()){
			menu.add(R.string.settings).setIcon(android.R.drawable.ic_menu_preferences).setIntent(new Intent(this,PreferencesMain.class));
		}
		// The logout item is always added; onPrepareOptionsMenu decides whether it is visible.
		mnuLogout = menu.add(R.string.logout).setIcon(android.R.drawable.ic_menu_close_clear_cancel).setOnMenuItemClickListener(this); 
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// This runs each time the menu is shown, so the item tracks logins and logouts that happen
		// after the menu was created.
		mnuLogout.setVisible(mApp.isUserLogged());
		return true;

	}	
	
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		if (mnuLogout.getItemId() == id){
			showDialog(DIALOG_LOGOUT);
		}
		return true;	
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOGOUT:
			// This activity is the listener for both buttons, so onClick(DialogInterface, int)
			// receives the answer.
			dlgLogout = new AlertDialog.Builder(this).setMessage(R.string.logout_confirm).setCancelable(true).setTitle(R.string.app_name).setPositiveButton(R.string.logout, this).setNegativeButton(R.string.cancel, this).create();
			return dlgLogout;
		default:
			break;
		}
		// Unknown ids return null; subclasses handle their own ids before falling back here.
		return null;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int index) {
		// The identity check lets subclasses share this listener and pass other dialogs down to
		// this method.
		if (dialog == dlgLogout){
			switch (index) {
			case AlertDialog.BUTTON_POSITIVE:
				mApp.logout();
				Intentor.startDashboard(this);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			default:
				break;
			}
		}
	}
	

	public void handleRequestException(RequestException e) {
		Log.w(TAG, e);
		// A 401 means the session is no longer valid: the user is logged out and sent to the
		// sign-in choices. Any other status shows the exception's readable text.
		if (e.getStatusCode() == 401){	
			Toast.makeText(this, "Your session has expired, please log in.", Toast.LENGTH_LONG).show();
			mApp.logout();
				Intentor.startBecomeAHero(this);
		}else{
			Toast.makeText(this, e.toNiceString(), Toast.LENGTH_LONG).show();
		}
	}

	
	
    protected void handleLoginError(RequestException result) {
		String message = null;
		switch (result.getStatusCode()) {
		// During login a 401 means bad credentials, not an expired session, so it gets its own
		// message and skips the logout path.
		case 401:
			message = getString(R.string.wrong_email_or_password);
			break;
		default:
			handleRequestException(result);
		}
		if (message != null){
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}



	@Override
	public void onClick(View v) {
	}
	
	

	@Override
	public void doBeforeAction(int action, BaseEntity object) {
	}

	@Override
	public void doAfterAction(int action, BaseEntity object) {
	}

	@Override
	public void doCleaningAfterAction(int action, BaseEntity object, RequestException e) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the logging session each time the screen stops being visible.
		mApp.logEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flushes pending log events when the activity is destroyed.
		mApp.logFlush();
	}

	public ActionBar getActionBarView() {
		return mActionBar;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Public entry to the protected onActivityResult, so other objects can forward results
		// into this activity.
		onActivityResult(requestCode, resultCode, data);
	}

	public JalvaVex getJalvaVexApp() {
		return mApp;
	}
	
	
}
