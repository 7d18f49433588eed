/*
 * Menu for a Hero entity whose items depend on who is viewing. A logged-in user sees add-friends
 * on their own hero when it has no "fb" account, and invite on a hero who is not yet a friend;
 * otherwise the menu is empty. Invite runs in the background through AddFriendWorker. The worker
 * marks the hero pending, sends the friend request, and restores the saved status if the request
 * fails.
 */
package com.jalvavex.JalvaVex.menu;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;
import java.util.List;

public class HeroMenu extends BaseMenuSkillable {

	public HeroMenu(BaseActivity activity) {
		super(activity);
	}

	@Override
	protected MenuSetting[] getMenuSetting() {
		MenuSetting[] settings;
		// mEntity must be a Hero here, or the cast throws.
		Hero h = (Hero) mEntity;
		JalvaVex app = (JalvaVex) mActivity.getApplication();
		if (app.isUserLogged()) {
			if (app.isItMe(h)) {
				List<MenuSetting> menuSets = new ArrayList<MenuSetting>();
				if (!h.hasAccountAssociated("fb")) {
					menuSets.add(new MenuSetting(R.string.add_friends,
							ADD_FRIENDS_DOEVENT, R.drawable.ic_menu_invite));
				}

				// Yields one item or none.
				settings = menuSets
						.toArray(new MenuSetting[menuSets.size()]);
			} else {
				if (!app.getMe().isFriend(h)) {
					settings = new MenuSetting[] { new MenuSetting(
							R.string.invite, INVITE_DOEVENT, R.drawable.ic_menu_invite) };
				} else {
					settings = new MenuSetting[] {};
				}
			}
		} else { // user not logged
			settings = new MenuSetting[] {};
		}
		return settings;
	}

	@Override
	protected boolean doAction(int code) {
		switch (code) {
		case REPORT_DOEVENT:
			doReport();
			break;
		case ADD_FRIENDS_DOEVENT:
			doAddFriends();
			break;
		// This returns false, so afterDoAction fires only when AddFriendWorker completes.
		case INVITE_DOEVENT:
			doInvite();
			return false;
		case WRITE_MESSAGE_DOEVENT:
			doWriteMessage();
			break;
		case ADD_SKILLS_DOEVENT:
			// Delegates to BaseMenuSkillable, although this menu's own settings list only the
			// add-friends and invite codes.
			return super.doAction(code);

		// Report, write-message and unknown codes all count as handled.
		default:
			return true;
		}
		return true;
	}

	public void doReport() {
		Toast.makeText(mActivity, "Not imeplemented yet.", Toast.LENGTH_SHORT)
				.show();
	}

	public void doInvite() {

		new AsyncManager<>(new AddFriendWorker(mActivity,
				(JalvaVex) mActivity.getApplication())).execute();
	}

	public void doWriteMessage() {
		Toast.makeText(mActivity, "Not imeplemented yet.", Toast.LENGTH_SHORT)
				.show();
	}

	public void doAddFriends() {
		Intent i = Intentor.getAddFriends(mActivity, false);
		mActivity.startActivity(i);
	}

	class AddFriendWorker extends BackgroundController<Void, Void> {
		// the hero invited and the status it had before
		Hero mHero;
		int mStatus;

		public AddFriendWorker(Activity context, JalvaVex app) {
			super(context, app, R.string.adding_hero_as_friend);
		}

		@Override
		public Void doInBackground(Void... args) throws RequestException {
			// Reads mEntity when the job runs, so it targets whichever hero the menu holds at that
			// moment.
			Hero h = (Hero) mEntity;
			mHero = h;
			mStatus = h.getInvitationStatus();
			h.setInvitationStatus(Hero.INVITATION_PENDING);
			Protocol.addFriend(((JalvaVex) mActivity.getApplication()), h);
			h.setInvitationStatus(Hero.INVITATION_PENDING);
			return null;
		}

		@Override
		public void onFailure(RequestException e) {
			super.onFailure(e);
			// no invitation was sent
			mHero.setInvitationStatus(mStatus);
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			// Success completes the action by sending the deferred doAfterAction to the activity.
			Toast.makeText(mActivity, "Invitation send.", Toast.LENGTH_LONG)
					.show();
			afterDoAction(INVITE_DOEVENT);
		}
	}
}
