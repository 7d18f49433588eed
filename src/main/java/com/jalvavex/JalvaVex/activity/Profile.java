/*
 * Shows one hero's profile: name, avatar, mission and friend counts, pending invitations, and a
 * skill list that mixes received skills awaiting an answer with the hero's own skills. The hero
 * comes from the base activity and must exist before onCreate continues. On resume it is
 * downloaded again through ProfileDownload, and refresh then redraws everything from mHero. The
 * mDontRefresh flag skips that one download after actions whose result is already applied locally,
 * such as adding a skill or changing the avatar. Skill additions, avatar uploads and accept or
 * ignore answers run as BackgroundController jobs through AsyncManager, and they update mHero and
 * the adapter when they finish.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.adapter.SkillsAdapter;
import com.jalvavex.JalvaVex.menu.BaseMenu;
import com.jalvavex.JalvaVex.menu.HeroMenu;
import com.jalvavex.JalvaVex.menu.SkillMenu;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.HeroItem;
import com.jalvavex.JalvaVex.view.LHPictureView;
import com.jalvavex.JalvaVex.view.ListHeader;
import com.jalvavex.JalvaVex.view.SkillItem;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.security.InvalidParameterException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile activity displays information about other or current user.
 *
 */
public class Profile extends BaseActivity implements SkillsAdapter.SkillListener {
	private static final String TAG = "LHProfile";//$NON-NLS-1$
	private TextView txtUserName;
	private LHPictureView imgAvatar;
	private ListView lvSkills;
	/**
	 * Built by the first refresh and reused after that; later refreshes only change its add-skill
	 * flag.
	 */
	private BetterSkillsAdapter mSkillAdapter;
	private Button btnMissions;
	private TextView txtFriends;
	private TextView txtFriendsPending;
	private ViewSwitcher vswInvitation;
	private HeroMenu mMenu = null;
	private SkillMenu mSkillMenu;
	/**
	 * Set before leaving for a screen whose result is handled locally. The next onResume then
	 * skips the download once and clears the flag. The flag is also saved with the instance state.
	 */
	private boolean mDontRefresh = false;

	class ProfileDownload extends BackgroundController<Void, JSONObject> {

		public ProfileDownload(final Activity context, final JalvaVex app) {
			super(context, app);
		}

		@Override
		public JSONObject doInBackground(final Void... params) throws RequestException {
			try {
				// The string returned by Protocol.getUserInfo for the hero's id is parsed as a
				// single JSON object on the background thread.
				return new JSONObject(Protocol.getUserInfo(mApp, mHero.getId()));
			} catch (final JSONException e) {
				// A response that is not valid JSON becomes a RequestException with code 600, the
				// only exception type doInBackground declares.
				throw new RequestException(600, e);
			}
		}

		@Override
		public void onBackgroundJobComplete(final JSONObject result) {
			try {
				// mHero.update can throw RequestException, which goes to onFailure, so the
				// switcher change and refresh below are skipped.
				mHero.update(mApp, result);
				// When the profile is the user's own, the raw JSON is also passed to the app so
				// its copy of the current user's data is updated.
				if (mHero.equals(mApp.getMe()))
					mApp.updateUserData(result.toString());
				// The invitation switcher is shown once data has arrived; refresh then picks its
				// child from the relation.
				vswInvitation.setVisibility(View.VISIBLE);
				refresh();
			} catch (final RequestException e) {
				onFailure(e);
			}
		}

	}
	
	/**
	 * Sends a skill that onActivityResult has already put into mHero's list. Nothing is done on
	 * success, and on failure the skill is taken out of the list again.
	 */
	class SetSkillWorker extends BackgroundController<Skill, Skill> {
		Skill mSkill;

		public SetSkillWorker(final BaseActivity context, final String message) {
			super(context, (JalvaVex) context.getApplication(), message);
		}

		@Override
		public Skill doInBackground(final Skill... params) throws RequestException {
			// The skill is kept in mSkill so onFailure can remove the same object.
			mSkill = params[0];
			Protocol.addSkill(mApp, mHero, mSkill);
			return mSkill;
		}

		@Override
		public void onBackgroundJobComplete(final Skill result) {
		}

		@Override
		public void onFailure(final RequestException e) {
			super.onFailure(e);
			mHero.getSkills().remove(mSkill);
			mSkillAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uploads the avatar changed on a profile opened outside the tab host, as LHTabHost does for
	 * its profile tab, and shows the hero the server returns.
	 */
	class AvatarUpdate extends BackgroundController<Picture, Hero> {

		public AvatarUpdate(final BaseActivity context) {
			super(context, (JalvaVex) context.getApplication());
		}

		@Override
		public Hero doInBackground(final Picture... params) throws RequestException {
			// Every picture passed to execute is sent in one setAvatar call.
			return Protocol.setAvatar(mApp, mHero, Arrays.asList(params));
		}

		@Override
		public void onBackgroundJobComplete(final Hero result) {
			refresh();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mHero must already be set when super.onCreate returns; without it the launch ends with
		// InvalidParameterException.
		if (mHero == null)
			throw new InvalidParameterException("It is necessary to specify existing hero to launch the activity!");//$NON-NLS-1$
		
		txtUserName = (TextView)findViewById(R.id.txtUserName);
		imgAvatar = (LHPictureView)findViewById(R.id.imgAvatar);
		lvSkills = (ListView)findViewById(R.id.lvSkills);
		btnMissions = (Button)findViewById(R.id.btnMissions);
		txtFriends = (TextView)findViewById(R.id.txtFriends);
		txtFriendsPending = (TextView)findViewById(R.id.txtFriendsPending);
		vswInvitation = (ViewSwitcher)findViewById(R.id.vswInvitation);
		
		// Taps on the avatar reach this activity's onClick, which opens the picture viewer.
		imgAvatar.setOnClickListener(this);
		imgAvatar.setInset(true);

		mMenu = new HeroMenu(this);
		// The action bar may be absent; the hero menu is then reachable only through
		// onCreateOptionsMenu.
		if (mActionBar != null)
			mActionBar.setMenu(mMenu);

		// The first refresh draws whatever mHero holds now; the downloaded data arrives later
		// through ProfileDownload, started in onResume.
		refresh();
		
		// The second argument is true when the profile belongs to someone other than the current
		// user.
		mSkillMenu = new SkillMenu(this, !mApp.isItMe(mHero));
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Context menus are registered only on SKILL rows in getView, which is why the view is
		// cast to SkillItem here.
		final Skill skill = ((SkillItem)v).getSkill();
		mSkillMenu.setMenu(menu, skill);
	}
	
	@Override
	public void doAfterAction(final int code, final BaseEntity item) {
		super.doAfterAction(code, item);
		
		switch (code) {
		case BaseMenu.INVITE_DOEVENT:
			// After an invitation is sent, the switcher shows its second child, the same one
			// refresh shows for a Pending relation.
			vswInvitation.setDisplayedChild(1);
			break;
		case BaseMenu.REMOVE_SKILL_DOEVENT:
			// the removed skill leaves the list
			mHero.getSkills().remove(item);
			mSkillAdapter.notifyDataSetChanged();
			break;
		default:
			mSkillAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag covers exactly one resume: it is cleared here, so the following resume
		// downloads again.
		if (mDontRefresh)
			mDontRefresh = false;
		else
			new AsyncManager<>(new ProfileDownload(this, mApp)).execute();
	}
	
	@Override
	public void refresh() {
		// Only the Private and Friend relations allow adding skills; Pending and Public leave this
		// false.
		boolean canAddSkill = false;
		// Child 0 is set first so a hero that is no longer Pending stops showing the pending view.
		vswInvitation.setDisplayedChild(0);
		
		switch (mHero.getRelation()) {
		case Pending:
			vswInvitation.setDisplayedChild(1);
			break;
		case Private:
			canAddSkill = true;
			// Only the Private relation makes the avatar editable, and onClick passes that flag on
			// to the picture viewer.
			imgAvatar.setEditable(true);
			break;
		case Friend:
			canAddSkill = true;
			break;
		case Public:
			txtFriends.setText(R.string.add_as_friend);
			break;
		}
		
		if (mSkillAdapter == null) {
			mSkillAdapter = new BetterSkillsAdapter(canAddSkill, this);
			lvSkills.setAdapter(mSkillAdapter);
		} else
			mSkillAdapter.showAddSkill(canAddSkill);
		mSkillAdapter.notifyDataSetChanged();

		txtUserName.setText(mHero.getNameToDisplay());
		imgAvatar.setPicture(mHero.getAvatar());
		btnMissions.setText(getString(R.string.missions, mHero.getMissionsCount()));
		// The friend count replaces the friends text only for Friend and Private; Public keeps the
		// add-as-friend label set above.
		if (mHero.getRelation() == Hero.EVariant.Friend
			|| mHero.getRelation() == Hero.EVariant.Private)
			txtFriends.setText(getString(R.string.friends, mHero.getFriendsCount()));
		// The pending badge shows the number of invitations and is hidden when there are none.
		if (mHero.getInvitations().size() > 0) {
			txtFriendsPending.setText(String.valueOf(mHero.getInvitations().size()));
			txtFriendsPending.setVisibility(View.VISIBLE);
		} else
			txtFriendsPending.setVisibility(View.GONE);
	}

	@Override
	public void onClick(final View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.imgAvatar:
			final LHPictureView pic = (LHPictureView)v;
			// launch through the parent activity when there is one
			(getParent() != null ? getParent() : this).startActivityForResult(Intentor.getPictureView(mApp, pic.getPicture(), pic.isEditable()), REQUEST_PICTURE_DETAIL);
			// The return from the picture viewer then resumes without a new download.
			mDontRefresh = true;
			break;
		case R.id.btnMissions:
			i = new Intent(this, Missions.class);
			i.putExtra(EXTRA_HERO_ID, mHeroId);
			break;
		case R.id.btnFriends:
			// On another user's Public profile the friends button sends an invitation instead of
			// opening the friend list.
			if (!mApp.isItMe(mHero) && mHero.getRelation() == Hero.EVariant.Public) {
				mMenu.doInvite();
				break;
			}
			i = new Intent(this, Friends.class);
			i.putExtra(EXTRA_HERO_ID, mHeroId);
			break;
		default:
			super.onClick(v);
		}
		if (i != null)
			startActivity(i);
	}

	/**
	 * Lays out the skill list rows. For example, with 2 received skills, adding allowed and 3 own
	 * skills, getCount is 1+2+1+3+1=8. Position 0 is the top header, 1 and 2 are received skills,
	 * 3 is the own-skills header, 4 is the add-skill row, and 5 to 7 are own skills 0 to 2. With
	 * no received skills there is no second header, and without add permission there is no add
	 * row.
	 */
	class BetterSkillsAdapter extends BaseAdapter implements HeroItem.IAcceptIgnoreListener<Skill>, View.OnClickListener {
		private static final int HEADER = 0;
		private static final int RECEIVED_SKILL = 1;
		private static final int SKILL = 2;
		private static final int ADD_SKILL = 3;
		/**
		 * Counted by getCount and used by getSkillIndex to push own skills one row down; refresh
		 * notifies the list after changing it.
		 */
		private boolean mCanAddSkill;
		private SkillsAdapter.SkillListener mListener;

		public BetterSkillsAdapter(final boolean canAddSkill, final SkillsAdapter.SkillListener listener) {
			mCanAddSkill = canAddSkill;
			mListener = listener;
		}

		public void showAddSkill(final boolean show) {
			mCanAddSkill = show;
		}

		@Override
		public void onClick(final View v) {
		}

		/**
		 * Sends the answer for one received skill: mAccept chooses acceptSkill or removeSkill.
		 */
		class HandleAcceptReject extends BackgroundController<Skill, Void> {
			Skill mSkill;
			boolean mAccept;

			public HandleAcceptReject(final Activity context, final boolean accept, final JalvaVex app) {
				super(context, app);
				mAccept = accept;
			}

			@Override
			public Void doInBackground(final Skill... params) throws RequestException {
				mSkill = params[0];
				if (mAccept)
					Protocol.acceptSkill(mApp, mHero.getId(), mSkill.getId());
				else
					Protocol.removeSkill(mApp, mHero.getId(), mSkill.getId());
				return null;
			}

			@Override
			public void onBackgroundJobComplete(final Void result) {
				// On success the skill leaves the received list and, if accepted, joins the hero's
				// own skills. reset ends the state that process set in onAccept or onIgnore.
				mHero.getReceivedSkills().remove(mSkill);
				if (mAccept)
					mHero.addSkill(mSkill);
				mSkill.reset();
				notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(final RequestException e) {
				super.onFailure(e);
				// On failure the skill stays in the received list and only its processing state is
				// undone.
				mSkill.reset();
				notifyDataSetChanged();
			}
		}

		@Override
		public void onAccept(final Skill item) {
			// process is called before the job starts and reset after it ends, whichever way it
			// ends. The list is told to redraw at once so the row shows the new state.
			item.process();
			new AsyncManager<>(new HandleAcceptReject(Profile.this, true, mApp)).execute(item);
			notifyDataSetInvalidated();
		}

		@Override
		public void onIgnore(final Skill item) {
			item.process();
			new AsyncManager<>(new HandleAcceptReject(Profile.this, false, mApp)).execute(item);
			notifyDataSetInvalidated();
		}

		public int getCount() {
			final int skillsCount = mHero.getSkills().size();
			final int receivedCount = mHero.getReceivedSkills().size();
			// Counts the top header, each received skill, a second header only when received
			// skills exist, each own skill, and the add row when it is allowed.
			return 1 // header
				+ receivedCount
				+ (receivedCount == 0 ? 0 : 1) // invitations header
				+ skillsCount
				+ (mCanAddSkill ? 1 : 0); // add skill
		}

		public long getItemId(final int position) {
			return 0;
		}

		/**
		 * Returns -1 if received skill is not on this position. Otherwise index in received skills.
		 */
		private int getReceivedIndex(final int position) {
			final int rcvCount = mHero.getReceivedSkills().size();
			// Received skills fill positions 1 to rcvCount, so position p maps to index p-1.
			// Position 0 also yields -1, because 0-1 is returned.
			return rcvCount > 0 && position - 1 < rcvCount ? position - 1 : -1;
		}

		/**
		 * Returns index in own skills array, or a negative value if no own skill is on this position.
		 */
		private int getSkillIndex(final int position) {
			final int rcvCount = mHero.getReceivedSkills().size();
			// Subtracts the top header, the received block with its header, and the add row. The
			// result is -1 for the add row when it is allowed, and lower for headers or received
			// rows. Example: with 2 received skills and adding allowed, position 5 gives
			// 5-1-3-1=0.
			final int skillIndex = position - 1
				- (rcvCount > 0 ? rcvCount + 1 : 0)
				- (mCanAddSkill ? 1 : 0);
			Log.v(TAG, String.format("getSkillIndex: position=%d, rcvCount=%d, mCanAddSkill=%b => skillIndex=%d", position, rcvCount, mCanAddSkill, skillIndex));//$NON-NLS-1$
			return skillIndex;
		}

		public Skill getItem(final int position) {
			int index;
			Skill skill = null;
			// Own skills are tried first. Received skills are looked up only when the own index is
			// negative, and header or add rows return null.
			index = getSkillIndex(position);
			if (index >= 0) {
				Log.v(TAG, String.format("getItem(skill), skills.count=%d, index=%d, position=%d", mHero.getSkills().size(), index, position));//$NON-NLS-1$
				skill = mHero.getSkills().get(index);
			} else {
				index = getReceivedIndex(position);
				if (index >= 0) {
					Log.v(TAG, String.format("getItem(receivedSkill), receivedSkills.count=%d, index=%d, position=%d", mHero.getReceivedSkills().size(), index, position));//$NON-NLS-1$
					skill = mHero.getReceivedSkills().get(index);
				}
			}
			return skill;
		}

		private View setHeader(View v, final String title) {
			final ListHeader header;
			if (v == null)
				header = new ListHeader(Profile.this, null);
			else
				header = (ListHeader)v;
			header.setTitle(title);
			return header;
		}

		public View getView(final int position, View v, final ViewGroup group) {
			SkillItem skillItem;
			if (position == 0) {
				// The top header names pending skills while any are waiting, otherwise it shows
				// the own-skill count. The second header, present only with received skills,
				// always shows the count.
				final String header = hasReceivedSkills()
					? getString(R.string.skills_pending)
					: getString(R.string.skills_count, mHero.getSkills().size());
				return setHeader(v, header);
			}

			final int viewType = getItemViewType(position);
			switch (viewType) {
			case HEADER:
				return setHeader(v, getString(R.string.skills_count, mHero.getSkills().size()));
			case ADD_SKILL:
				// Only a newly created view gets its listener; a recycled view has it already,
				// since the list reuses views only within the same view type.
				if (v == null) {
					v = new SkillItem(Profile.this, true);
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							if (mListener != null)
								mListener.onSkillAdd((SkillItem)v);
						}
					});
				}
				return v;
			case RECEIVED_SKILL:
				if (v == null)
					v = new SkillItem(Profile.this, this);
				skillItem = (SkillItem)v;
				skillItem.setSkill(getItem(position));
				return skillItem;
			case SKILL:
				if (v == null) {
					v = new SkillItem(Profile.this, null);
					// Only own-skill rows get a context menu, which onCreateContextMenu fills
					// through mSkillMenu.
					registerForContextMenu(v);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							if (mListener != null)
								mListener.onSkillClick((SkillItem)v);
						}
					});
				}
				skillItem = (SkillItem)v;
				skillItem.setSkill(getItem(position));
				return skillItem;
			}
			
			Log.e(TAG, "Unknown ItemViewType");
			return null;
		}

		@Override
		public int getItemViewType(final int position) {
			if (position == 0)
				return HEADER;
			// Received rows are tested before own skills. A negative own index becomes ADD_SKILL
			// only when it is -1 and adding is allowed; otherwise the fallback HEADER is how the
			// second header is recognised.
			if (getReceivedIndex(position) >= 0)
				return RECEIVED_SKILL;
			final int index = getSkillIndex(position);
			if (index >= 0)
				return SKILL;
			if (mCanAddSkill && index == -1)
				return ADD_SKILL;
			return HEADER;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the four type constants 0 to 3 that getItemViewType returns.
			return 4;
		}
		
		private boolean hasReceivedSkills() {
			return mHero.getReceivedSkills().size() > 0;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_ADD_SKILL:
			if (resultCode == Activity.RESULT_OK) {
				// Set so the following onResume does not download the hero again while the new
				// skill is still being sent.
				mDontRefresh = true;
				final Skill skill = data.getParcelableExtra(EXTRA_SKILL);
				if (skill != null) {
					// The skill goes to the top of the list at once; SetSkillWorker sends it and
					// removes it again on failure. This request does not reach
					// super.onActivityResult.
					mHero.getSkills().add(0, skill);
					mSkillAdapter.notifyDataSetChanged();
					new AsyncManager<>(new SetSkillWorker(this, null)).execute(skill);
				}
			}
			break;
		case REQUEST_PICTURE_DETAIL:
			// Outside the tab host: the picture PictureDetail changed is shown locally without a
			// reload and uploaded as the avatar. The request then falls through so super also sees it.
			if (resultCode == RESULT_EDITED) {
				mDontRefresh = true;
				imgAvatar.setPicture(mApp.gPicToView);
				new AsyncManager<>(new AvatarUpdate(this)).execute(mApp.gPicToView);
			}
			//$FALL-THROUGH$
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		mMenu.setMenu(menu, mHero);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public int getContentView() {
		return R.layout.profile;
	}

	@Override
	public void onSkillClick(final SkillItem item) {
		Intentor.startSkillDetail(this, mHero.getId(), item.getSkill());
	}

	@Override
	public void onSkillAdd(final SkillItem item) {
		Intentor.startAddSkill(this);
	}

	@Override
	public BaseEntity getEntityObject() {
		return mHero;
	}

	@Override
	public String getTrackingName() {
		return "Profile";
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag survives recreation. onRestoreInstanceState runs before onResume, so a resume
		// after recreation still skips the download.
		outState.putBoolean("dont_refresh", mDontRefresh);
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mDontRefresh = savedInstanceState.getBoolean("dont_refresh");
	}
}
