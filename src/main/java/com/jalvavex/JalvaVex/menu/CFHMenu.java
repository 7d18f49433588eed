/*
 * Menu with exactly the add-skills behaviour of BaseMenuSkillable, adding nothing of its own.
 */
package com.jalvavex.JalvaVex.menu;

import com.jalvavex.JalvaVex.activity.BaseActivity;

public class CFHMenu extends BaseMenuSkillable {
	private static final String TAG = "LHCFHMenu";

	public CFHMenu(BaseActivity activity) {
		super(activity);
	}

}
