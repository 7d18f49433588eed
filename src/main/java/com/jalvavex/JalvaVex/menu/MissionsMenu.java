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
	 * 10 opens the map at the last known location and 9 refreshes; the result is always false.
	 * getMenuSetting offers only 9.
	 */
	@Override
	public boolean doAction(int item) {
		switch (item) {
		case 10:
			doMapView();
			break;
		case 9:
			doRefresh();
			break;
		}
		return false;
	}

	private void doMapView() {
		JalvaVex lh = (JalvaVex) mActivity.getApplication();
		mActivity.startActivity(Intentor.getMissionsMapView(mActivity, lh.ulm.getLastKnownLocation()));
	}

	public void doRefresh() {
		mActivity.refresh();
	}
	
	@Override
	protected MenuSetting[] getMenuSetting() {
		return new MenuSetting[] {
				new MenuSetting("Refresh", 9, R.drawable.ic_menu_refresh),
		};	
	}
}
