/*
 * Menu offering one item titled with the invite string but carrying the add-skills code, whose
 * action starts Intentor.startAddSkill on the menu's activity.
 */
package com.jalvavex.JalvaVex.menu;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.utils.Intentor;

public abstract class BaseMenuSkillable extends BaseMenu {

	public BaseMenuSkillable(BaseActivity activity) {
		super(activity);
	}

	@Override
	protected MenuSetting[] getMenuSetting() {
		return new MenuSetting[] {
				new MenuSetting(R.string.invite, ADD_SKILLS_DOEVENT)

		};
	}
	
	@Override
	protected boolean doAction(int code) {
		// Every code counts as handled, so afterDoAction always follows.
		switch (code) {
		case ADD_SKILLS_DOEVENT:
			doAddSkills();
			break;
		default:
			return true;
		}
		return true;
	}

	public void doAddSkills() {
		Intentor.startAddSkill(mActivity);
	}
}
