/*
 * Menu for one skill. In read-only mode it offers only the listing of missions that use the skill;
 * otherwise it also offers removing the skill. Removal sends the id of the hero shown by the
 * activity and the skill id to RemoveSkillController, which calls the server and then
 * afterDoAction.
 */
package com.jalvavex.JalvaVex.menu;

import android.app.Activity;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

public class SkillMenu extends BaseMenu {
	
	private static final String TAG = "LHSkillMenu";
	/**
	 * Fixed at construction and selects which settings getMenuSetting returns.
	 */
	private final boolean mReadOnly;

	public SkillMenu(BaseActivity a, boolean readOnly) {
		super(a);
		mReadOnly = readOnly;
	}

	@Override
	protected boolean doAction(int item) {
		switch (item) {
		case SKILL_REQUESTS_DOEVENT:
			// Only starts the activity for the skill's missions; the switch then returns false.
			showSkillRequests(mEntity.getId());
			break;
		// Removal runs asynchronously; RemoveSkillController calls afterDoAction once the
		// server call succeeds.
		case REMOVE_SKILL_DOEVENT:
			removeSkill(mEntity.getId());
			return false;
		}
		return false;
	}


	private void showSkillRequests(String id) {
		Intentor.startSkillMissions(mActivity, id);
	}
	
	@Override
	protected MenuSetting[] getMenuSetting() {
		if (mReadOnly) {
			return new MenuSetting[] { new MenuSetting(R.string.show_requests_with_skill, SKILL_REQUESTS_DOEVENT) };
		} else {
			return new MenuSetting[] { 
					new MenuSetting(R.string.show_requests_with_skill, SKILL_REQUESTS_DOEVENT),
					new MenuSetting(R.string.remove_skill, REMOVE_SKILL_DOEVENT)
				};
		}
	}
	
	public void removeSkill(String id) {
		// The hero comes from the activity's entity, while mEntity here is the skill, so the
		// activity must be showing a Hero.
		Hero hero = (Hero) mActivity.getEntityObject();
		new AsyncManager<>(
				new RemoveSkillController(mActivity, (JalvaVex) mActivity.getApplication(), "Removing skill..."))
				.execute(hero.getId(), id);
	}

	class RemoveSkillController extends BackgroundController<String, Void> {
		public RemoveSkillController(Activity context, JalvaVex app, String message) {
			super(context, app, message);
		}

		@Override
		public Void doInBackground(String... params) throws RequestException {
			// Parameter order matches execute(hero.getId(), id): the hero id first, then the skill
			// id.
			String heroId = params[0];
			String skillId = params[1];
			Protocol.removeSkill((JalvaVex) mActivity.getApplication(), heroId, skillId);
			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			afterDoAction(REMOVE_SKILL_DOEVENT);
		}
	}

}
