/*
 * Menu for a list of missions: its settings offer a refresh that asks the activity to reload, and
 * doAction also handles a map action that opens the missions map view.
 */
package com.jalvavex.JalvaVex.menu;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.utils.Intentor;

public class MissionsMenu extends BaseMenu {
	
	public MissionsMenu(BaseActivity activity) {
		super(activity);
	}
	
	/**
	 * The map opens at the last known location; the result is always false.
	 * getMenuSetting offers only the refresh.
	 */
	@Override
	public boolean doAction(int item) {
		switch (item) {
		case MISSION_MAP_DOEVENT:
			doMapView();
			break;
		case REFRESH_DOEVENT:
			doRefresh();
			break;
		}
		return false;
	}

	private void doMapView() {
		JalvaVex lh = (JalvaVex) mActivity.getApplication();
		// The map intent is given the last known location from the app's ulm field.
		mActivity.startActivity(Intentor.getMissionsMapView(mActivity, lh.ulm.getLastKnownLocation()));
	}

	public void doRefresh() {
		mActivity.refresh();
	}
	
	@Override
	protected MenuSetting[] getMenuSetting() {
		return new MenuSetting[] {
				new MenuSetting("Refresh", REFRESH_DOEVENT, R.drawable.ic_menu_refresh),
		};	
	}
}
