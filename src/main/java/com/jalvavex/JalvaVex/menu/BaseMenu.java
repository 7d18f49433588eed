/*
 * Base for option and context menus whose items each carry an action code. setMenu adds one item
 * per subclass MenuSetting and stores the code in the item's intent extras. A click reads the code
 * back and runs doEvent. doEvent calls the activity's doBeforeAction, then the subclass's
 * doAction, then doAfterAction only when doAction returns true. mEntity is the target entity: it
 * is taken from the activity at construction and replaced by the overloads that take an entity.
 */
package com.jalvavex.JalvaVex.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.model.BaseEntity;

public abstract class BaseMenu implements MenuItem.OnMenuItemClickListener {
	public static final int DELETE_DOEVENT = 1;
	public static final int MARKASDONE_DOEVENT = 2;
	public static final int SHARE_DOEVENT = 3;
	public static final int REPORT_DOEVENT = 4;
	public static final int ADD_FRIENDS_DOEVENT = 5;
	public static final int ADD_SKILLS_DOEVENT = 6;
	public static final int WRITE_MESSAGE_DOEVENT = 7;
	public static final int INVITE_DOEVENT = 8;
	public static final int REFRESH_DOEVENT = 9;
	public static final int MISSION_MAP_DOEVENT = 10;
	public static final int REMOVE_SKILL_DOEVENT = 11;
	public static final int MISSION_SHARE_FB = 12;
	public static final int MISSION_SHARE_TW = 13;
	public static final int MISSION_SHARE_EMAIL = 14;
	public static final int MISSION_SHARE_FRIEND = 15;
	public static final int SKILL_REQUESTS_DOEVENT = 16;

	/**
	 * Extras key under which each item's code is stored and later read back in onMenuItemClick.
	 */
	private static final String SETTING_CODE = "code";

	protected BaseActivity mActivity = null;
	BaseEntity mEntity = null;

	BaseMenu(BaseActivity activity) {
		mActivity = activity;
		mEntity = activity.getEntityObject();
	}

	protected abstract boolean doAction(int code);

	protected abstract MenuSetting[] getMenuSetting();

	public void setMenu(Menu menu, BaseEntity entity) {
		mEntity = entity;
		setMenu(menu);
	}

	public void setMenu(Menu menu) {
		setMenu(menu, false);
	}

	public void setContextMenu(Menu menu) {
		setMenu(menu, true);
	}

	/**
	 * Context-menu items get no listener here, so this menu handles their clicks only when
	 * onMenuItemClick is called on it directly.
	 */
	protected void setMenu(Menu menu, boolean contextual) {

		for (MenuSetting ms : getMenuSetting()) {
			MenuItem menuItem = menu.add(ms.name);
			// Zero, the field default for settings made without an icon, leaves the item iconless.
			if (ms.iconResId != 0) {
				menuItem.setIcon(ms.iconResId);
			}
			menuItem.setIntent(createIntentFromSetting(ms));
			if (!contextual)
				menuItem.setOnMenuItemClickListener(this);
		}
	}

	public Intent createIntentFromSetting(MenuSetting setting) {
		return createIntentFromSetting(setting.name, setting.code);
	}

	/**
	 * Example: name "Invite" and code 8 give an intent with extras name=Invite and code=8, which
	 * onMenuItemClick turns back into doEvent(8).
	 */
	public Intent createIntentFromSetting(String name, int code) {
		Intent intent = new Intent();
		intent.putExtra("name", name);
		intent.putExtra(SETTING_CODE, code);
		return intent;
	}

	/**
	 * Sets the target entity before dispatching, so one menu can serve several entities.
	 */
	public boolean onMenuItemClick(MenuItem item, BaseEntity entity) {
		mEntity = entity;
		return onMenuItemClick(item);
	}

	public boolean onMenuItemClick(MenuItem item) {
		boolean result = false;
		Intent intent = item.getIntent();
		// Items without an intent or without a code are not dispatched, and false is returned.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey(SETTING_CODE)) {
				int code = extras.getInt(SETTING_CODE);
				doEvent(code);
				result = true;
			}
		}
		assert intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey(SETTING_CODE);
		// A handled code consumes the click, so the menu does not go on to start the item's intent.
		return result;
	}

	/**
	 * When doAction returns false, afterDoAction is skipped here and left to the subclass, as
	 * HeroMenu's invite does once its request completes.
	 */
	private void doEvent(int code) {
		beforeDoAction(code);
		boolean handled = doAction(code);
		if (handled)
			afterDoAction(code);

	}

	protected void beforeDoAction(int code) {
		if (mActivity != null) {
			mActivity.doBeforeAction(code, mEntity);
		}
	}

	protected void afterDoAction(int code) {
		if (mActivity != null) {
			mActivity.doAfterAction(code, mEntity);
		}
	}

	/**
	 * Inner rather than static: the resource-id constructors read strings through the enclosing
	 * menu's activity, so settings must be built from a menu instance.
	 */
	public class MenuSetting {
		public MenuSetting(int resId, int c) {
			name = mActivity.getString(resId);
			code = c;
		}

		public MenuSetting(String n, int c) {
			name = n;
			code = c;
		}

		public MenuSetting(int resId, int c, int icon) {
			this(mActivity.getString(resId), c, icon);
		}

		public MenuSetting(String n, int c, int icon) {
			this(n, c);
			iconResId = icon;
		}

		public String name;
		public int code;
		public int iconResId;
		public MenuItem mMenuItem = null;
	}
}
