/*
 * Builds the Intents that move between the app's screens. Methods that return an Intent leave
 * starting it to the caller; the others start the screen themselves, several with
 * startActivityForResult and a BaseActivity.REQUEST_ code so the answer comes back to the
 * launching activity's onActivityResult. Data travels under BaseActivity.EXTRA_ keys, mostly as
 * ids, while a Picture is handed over through a field on the application instead.
 */
package com.jalvavex.JalvaVex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.activity.BecomeAHero;
import com.jalvavex.JalvaVex.activity.CallForHelp;
import com.jalvavex.JalvaVex.activity.CallForHelpSharing;
import com.jalvavex.JalvaVex.activity.CallForHelpSkills;
import com.jalvavex.JalvaVex.activity.Friends;
import com.jalvavex.JalvaVex.activity.InviteFriends;
import com.jalvavex.JalvaVex.activity.InviteFriendsList;
import com.jalvavex.JalvaVex.activity.LHTabHost;
import com.jalvavex.JalvaVex.activity.MissionDetail;
import com.jalvavex.JalvaVex.activity.Missions;
import com.jalvavex.JalvaVex.activity.MissionsOnMap;
import com.jalvavex.JalvaVex.activity.PictureDetail;
import com.jalvavex.JalvaVex.activity.Profile;
import com.jalvavex.JalvaVex.activity.SkillDetail;
import com.jalvavex.JalvaVex.activity.Skills;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.picture.PictureUploader;
import com.zalravio.wilda.cropimage.CropImage;

import java.util.ArrayList;

import junit.framework.Assert;

public class Intentor {

	final static private String TAG = "LHIntentor"; 
	
	public static void startAddSkill(Activity context) {
		
		// When this activity is nested inside a parent, the parent launches the screen, so the
		// parent is the one that receives the REQUEST_ADD_SKILL result.
		if (context.getParent() != null) {
			context = context.getParent();
		}
		
		Intent i = new Intent(context, Skills.class);
		context.startActivityForResult(i, BaseActivity.REQUEST_ADD_SKILL);
		context.overridePendingTransition(R.anim.appear_from_bottom, R.anim.no_animation);
	}
	
	// --- PROFILE --- //
	public static Intent getProfile(Context context, Hero h) {
		// Shows the action bar by default.
		return getProfile(context, h, true);
	}
	
	public static Intent getProfile(Context context, Hero h, boolean withActionBar) {
		Intent i = new Intent(context, Profile.class);
		
		// A null hero fails here with an AssertionFailedError before its id is read.
		Assert.assertNotNull(h);
		i.putExtra(BaseActivity.EXTRA_HERO_ID, h.getId());
		i.putExtra(BaseActivity.EXTRA_HAS_ACTIONBAR, withActionBar);
		
		return i;
	}

	public static Intent getAddFriends(Context context, boolean skippable) {
		return getAddFriends(context, null, skippable);
	}
	
	public static Intent getAddFriends(Context context, String provider, boolean skippable) {
		Intent i;
		// With no provider the general invite screen opens and skippable is passed on only when
		// true; with a provider the list screen opens for it and skippable is ignored.
		if (provider == null) {
			i = new Intent(context, InviteFriends.class);
			
			if (skippable) {
				i.putExtra(BaseActivity.EXTRA_SKIPPABLE, true);
			}
		} else {
			i = new Intent(context, InviteFriendsList.class);
			i.putExtra(BaseActivity.EXTRA_3RD_PARTY, provider);
		}
		return i;
	}

	public static void startDashboard(Activity context) {
		Intent i = new Intent(context, LHTabHost.class);
		// CLEAR_TOP finishes any activities above an existing LHTabHost in the task, so it ends up
		// on top instead of being stacked again.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startHomeScreen(context, i);
	}
	
	public static void startHomeForUnloggedUser(Activity activity) {
		// Users who are not signed in land on the missions list, with its action bar.
		Intent i = getMissionsAround(activity);
		startHomeScreen(activity, i);
	}
	
	private static void startHomeScreen(Activity context, Intent i) {
		context.startActivity(i);
		context.overridePendingTransition(R.anim.fade_in, R.anim.hyperspace_jump);
	}


	public static Intent getPictureView(JalvaVex app, Picture pic, boolean editable) {
		// The Picture goes through the application field gPicToView, not the Intent, so a later
		// call overwrites it; the action tells edit from view.
		app.gPicToView = pic;
		
		Intent i = new Intent(app, PictureDetail.class);
		i.setAction(editable ? Intent.ACTION_EDIT: Intent.ACTION_VIEW);
		
		return i;
	}
	
	public static Intent getUploadPicture(Context context, Picture pic) {
		Intent i = new Intent(context, PictureUploader.class);
		// Only the picture's URL travels to PictureUploader.
		i.putExtra(PictureUploader.EXTRA_PICTURE, pic.getUrl());
		
		return i;
	}
	
	public static Uri startPicCapture(Activity activity) {
		// The target Uri is made first and passed as EXTRA_OUTPUT so the camera writes the full
		// image there; it is returned so the caller can find the file when the
		// REQUEST_CAPTURE_IMAGE result arrives.
		Uri uri = Picture.getNewImageUri(activity);
		
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(intent, BaseActivity.REQUEST_CAPTURE_IMAGE);
		
		return uri;
	}
	
	public static void startPicSelect(Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser offers every app that answers GET_CONTENT for an image type; the pick comes
		// back under REQUEST_PICK_IMAGE.
		activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_picture)), BaseActivity.REQUEST_PICK_IMAGE);
	}
		
	public static Intent getCropPictureFromCamera(Context c, Uri sourceFile, Uri destFile) {
		// The explicit CropImage class decides the target; the custom action and the source Uri
		// ride along as action and data.
		Intent intent = new Intent("com.jalvavex.JalvaVex.action.CROP", sourceFile, c, CropImage.class);
		
		// Crop image to a square
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		// crop to 640x640
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, destFile);
		
		return intent;		
	}
	
	// --- MISSIONS --- //	
	public static void startBecomeAHero(Activity context) {
		// BaseController also opens this screen after a 401.
		context.startActivityForResult(new Intent(context, BecomeAHero.class), BaseActivity.REQUEST_LOGIN);
		context.overridePendingTransition(R.anim.appear_from_bottom, R.anim.no_animation);
	}
	
	public static Intent getMissionsAround(Context context) {
		return getMissionsAround(context, true);
	}
	
	public static Intent getMissionsAround(Context context, boolean withActionBar) {
		Intent intent = new Intent(context, Missions.class);
		intent.putExtra(BaseActivity.EXTRA_HAS_ACTIONBAR, withActionBar);
		
		return intent;
	}
	
	public static Intent getMissionsActivity(Context context, Hero hero, boolean withActionBar, boolean myActivityTab) {
		Intent i = new Intent(context, Missions.class);
		
		// hero must not be null; EXTRA_MY_ACTIVITY carries the chosen tab flag to Missions.
		i.putExtra(BaseActivity.EXTRA_HERO_ID, hero.getId());
		i.putExtra(BaseActivity.EXTRA_HAS_ACTIONBAR, withActionBar);
		i.putExtra(BaseActivity.EXTRA_MY_ACTIVITY, myActivityTab);
		
		return i;
	}

	public static Intent getMissionsMapView(Context c, Location location) {
		Intent i = new Intent(c, MissionsOnMap.class);
		addLocation(i, location);

		return i;
	}
	private static void addLocation(Intent i, Location location) {
		// Latitude and longitude go as two separate double extras; a null location fails here.
		i.putExtra(BaseActivity.EXTRA_LATITUDE, location.getLatitude());
		i.putExtra(BaseActivity.EXTRA_LONGITUDE, location.getLongitude());
	}

	public static Intent getMissionDetail(Context context, Mission m) {
		Intent i = new Intent(context, MissionDetail.class);
		i.putExtra(BaseActivity.EXTRA_MISSION_ID, m.getId());
		
		return i;
	}
	
	
	// --- CALL FOR HELP --- //
	public static void startCallForHelp(Activity activity) {
		activity.startActivity(new Intent(activity, CallForHelp.class));
		activity.overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
	}

	public static void startAddSkillsToMission(Activity activity, ArrayList<Skill> skills) {
		Intent i = new Intent(activity, CallForHelpSkills.class);
		if (skills != null) {
			i.putParcelableArrayListExtra(BaseActivity.EXTRA_SKILLS, skills); 
		}
		// The skills extra is left out when skills is null.
		activity.startActivityForResult(i, BaseActivity.REQUEST_ADD_SKILLS);
	}

	public static void startSharing(Activity context) {
		context.startActivity(new Intent(context, CallForHelpSharing.class));
	}

	public static void startSkillDetail(Activity activity, String heroId, Skill skill) {
		Intent i = new Intent(activity, SkillDetail.class);
		
		i.putExtra(BaseActivity.EXTRA_HERO_ID, heroId);
		// The Skill object itself goes into the extras, alongside the hero id given as a string.
		i.putExtra(BaseActivity.EXTRA_SKILL, skill);
		
		activity.startActivity(i);
	}

	public static void startSkillMissions(Activity activity, String skillId) {
		Intent i = new Intent(activity, Missions.class);
		// The same Missions screen is told apart from its other launches by this action and the
		// skill id.
		i.setAction(BaseActivity.ACTION_VIEW_SKILL_MISSIONS);
		i.putExtra(BaseActivity.EXTRA_SKILL_ID, skillId);
		activity.startActivity(i);
	}
	
	public static Intent getProgress(String key, boolean progress) {
		// BackgroundController sends one of these with progress true when work starts and one with
		// false when it ends, both with the same key, so a receiver can pair them per job.
		Intent i = new Intent(BaseActivity.ACTION_PROGRESS);
		i.putExtra(BaseActivity.EXTRA_PROGRESS, progress);
		i.putExtra(BaseActivity.EXTRA_GUID, key);
		
		return i;
	}

	public static void startMissionOnMap(Context context, Mission mission) {
		Intent i = new Intent(context, MissionsOnMap.class);
		// Reuses the map screen with the mission's own location instead of a given one.
		addLocation(i, mission.getLocation());
		
		context.startActivity(i);
	}

	public static void startPickAFriend(BaseActivity activity, String missionId) {

		// start the intent for the parent activity
		if (activity.getParent() != null) {
			// As in startAddSkill the parent launches and gets the REQUEST_PICK_FRIEND result; the
			// cast requires that parent to be a BaseActivity.
			activity = (BaseActivity) activity.getParent();
		}
		
		Intent i = new Intent(activity, Friends.class);
		i.setAction(Intent.ACTION_PICK);
		// The signed-in user's id from getMe() goes along with the mission id.
		i.putExtra(BaseActivity.EXTRA_HERO_ID, activity.getJalvaVexApp().getMe().getId());
		i.putExtra(BaseActivity.EXTRA_MISSION_ID, missionId);
		
		activity.startActivityForResult(i, BaseActivity.REQUEST_PICK_FRIEND);
	}
}
