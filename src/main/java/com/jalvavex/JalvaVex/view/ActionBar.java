/*
 * Custom title bar that inflates its own layout, wires a fixed set of buttons plus the title to
 * onClick, and shows a progress spinner. Button visibility starts from the layout and can be
 * overridden by boolean XML attributes or by setButtonVisible. While the bar is attached, progress
 * broadcasts add or remove worker ids in a set shared by every bar, and the spinner shows while
 * that set is non-empty. Button clicks go to the menu given through setMenu, cast to the type each
 * button expects.
 */
package com.jalvavex.JalvaVex.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.activity.LHTabHost;
import com.jalvavex.JalvaVex.activity.Missions;
import com.jalvavex.JalvaVex.menu.BaseMenu;
import com.jalvavex.JalvaVex.menu.BaseMenuSkillable;
import com.jalvavex.JalvaVex.menu.HeroMenu;
import com.jalvavex.JalvaVex.menu.MissionMenu;
import com.jalvavex.JalvaVex.menu.MissionsMenu;
import com.jalvavex.JalvaVex.utils.Intentor;

import java.util.HashSet;
import java.util.Hashtable;

import junit.framework.Assert;

public class ActionBar extends LinearLayout implements View.OnClickListener {
	/**
	 * These ids are also the keys of mButtons, so pass them to setButtonVisible; BUTTON_CFH_FINISH
	 * is the btnNext view.
	 */
	public static final int BUTTON_ADD_AS_FRIEND = R.id.btnAddAsFriend, BUTTON_ADD_FRIENDS = R.id.btnAddFriends,
			BUTTON_MARK_DONE = R.id.btnMarkDone, BUTTON_ADD_SKILL = R.id.btnAddSkill, BUTTON_SEARCH = R.id.btnSearch,
			BUTTON_NEW_MISSION = R.id.btnNewMission, BUTTON_REFRESH = R.id.btnRefresh, BUTTON_CFH_FINISH = R.id.btnNext;
	private static final String TAG = "LHActionBar";

	private final Activity mActivity;
	private final ProgressBar prbSpinner;
	private final Hashtable<Integer, View> mButtons;

	private BaseMenu mMenu;
	/**
	 * Static, so all ActionBar instances share the worker ids: a worker added through one bar
	 * still counts when another bar next recomputes its spinner.
	 */
	private static final HashSet<String> mWorkers = new HashSet<String>();

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity, because it is used later for receivers, the application
		// object and starting screens; any other Context fails this cast.
		mActivity = (Activity) context;

		inflate(getContext(), R.layout.actionbar, this);

		JalvaVex app = (JalvaVex) mActivity.getApplication();

		if (app.isDebug())
			findViewById(R.id.actionbar).setBackgroundColor(0xFF94D495);

		findViewById(R.id.lblTitle).setOnClickListener(this);

		prbSpinner = (ProgressBar) findViewById(R.id.backgroundProgress);
		mButtons = new Hashtable<Integer, View>();

		// Each id must exist in the actionbar layout, or initButton fails on a null view.
		initButton(BUTTON_ADD_AS_FRIEND);
		initButton(BUTTON_ADD_FRIENDS);
		initButton(BUTTON_MARK_DONE);
		initButton(BUTTON_ADD_SKILL);
		initButton(BUTTON_SEARCH);
		initButton(BUTTON_NEW_MISSION);
		initButton(BUTTON_REFRESH);
		initButton(BUTTON_CFH_FINISH);

		// getIndex only walks the attributes actually set in XML, so a button without its
		// attribute keeps the visibility the layout gives it.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
			int n = a.getIndexCount();

			for (int i = 0; i < n; i++) {
				int attr = a.getIndex(i);

				switch (attr) {
				case R.styleable.ActionBar_buttonNewMission:
					setButtonVisible(BUTTON_NEW_MISSION, a.getBoolean(attr, false));
					break;
				case R.styleable.ActionBar_buttonAddAsFriend:
					setButtonVisible(BUTTON_ADD_AS_FRIEND, a.getBoolean(attr, false));
					break;
				case R.styleable.ActionBar_buttonAddFriends:
					setButtonVisible(BUTTON_ADD_FRIENDS, a.getBoolean(attr, false));
					break;
				case R.styleable.ActionBar_buttonAddSkill:
					setButtonVisible(BUTTON_ADD_SKILL, a.getBoolean(attr, false));
					break;
				case R.styleable.ActionBar_buttonMarkDone:
					setButtonVisible(BUTTON_MARK_DONE, a.getBoolean(attr, false));
					break;
				case R.styleable.ActionBar_buttonSearch:
					setButtonVisible(BUTTON_SEARCH, a.getBoolean(attr, false));
					break;
				case R.styleable.ActionBar_buttonRefresh:
					setButtonVisible(BUTTON_REFRESH, a.getBoolean(attr, false));
					break;
				case R.styleable.ActionBar_buttonCFHFinish:
					setButtonVisible(BUTTON_CFH_FINISH, a.getBoolean(attr, false));
					break;
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// register for progress updates on each attach, as each detach unregisters
		mActivity.registerReceiver(mProgressReceiver, new IntentFilter(BaseActivity.ACTION_PROGRESS));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// unregister from progress update
		mActivity.unregisterReceiver(mProgressReceiver);
	}

	private void initButton(int id) {
		View v = findViewById(id);
		v.setOnClickListener(this);
		mButtons.put(id, v);
	}

	/**
	 * An id never passed to initButton gets null from the table and fails here.
	 */
	public void setButtonVisible(Integer id, boolean visible) {
		mButtons.get(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Show or hide progress bar for the given worker; it stays visible while any worker is active
	 */
	public void showProgress(String guid, boolean toggle) {
		// Workers are kept in a set, so a duplicate guid counts once: add A, add A, remove A
		// empties the set and hides the spinner. Removing an unknown guid changes nothing.
		if (toggle)
			mWorkers.add(guid);
		else
			mWorkers.remove(guid);

		prbSpinner.setVisibility(mWorkers.size() > 0 ? View.VISIBLE : View.GONE);
	}

	public boolean isProgressVisible() {
		return prbSpinner.getVisibility() == View.VISIBLE;
	}

	/*
	 * CLICKING ON ACTIONBAR BUTTONS
	 */

	@Override
	public void onClick(View v) {
		// Each menu cast needs setMenu to have received the matching type: HeroMenu for the friend
		// buttons, MissionMenu for mark done, BaseMenuSkillable for add skill, MissionsMenu for
		// refresh; any other type throws ClassCastException. Search and btnNext have no case, so
		// their clicks do nothing here.
		switch (v.getId()) {
		case R.id.lblTitle:
			// go to main screen
			JalvaVex app = (JalvaVex) mActivity.getApplication();

			// A logged-in user goes to the dashboard, a guest to the unlogged home, and a click
			// made on that target screen itself does nothing.
			if (app.isUserLogged()) {
				if (!(mActivity instanceof LHTabHost))
					Intentor.startDashboard(mActivity);
			} else if (!(mActivity instanceof Missions))
				Intentor.startHomeForUnloggedUser(mActivity);
			break;
		case R.id.btnAddAsFriend:
			// A missing menu fails as an assertion error, before the cast is reached.
			Assert.assertNotNull("mMenu has to be defined!", mMenu);
			((HeroMenu) mMenu).doInvite();
			break;
		case R.id.btnAddFriends:
			Assert.assertNotNull("mMenu has to be defined!", mMenu);
			((HeroMenu) mMenu).doAddFriends();
			break;
		case R.id.btnMarkDone:
			Assert.assertNotNull("mMenu has to be defined!", mMenu);
			((MissionMenu) mMenu).doMarkAsDone();
			break;
		case R.id.btnAddSkill:
			Assert.assertNotNull("mMenu has to be defined!", mMenu);
			((BaseMenuSkillable) mMenu).doAddSkills();
			break;
		case R.id.btnRefresh:
			Assert.assertNotNull("mMenu has to be defined!", mMenu);
			((MissionsMenu) mMenu).doRefresh();
			break;
		case R.id.btnNewMission:
			Intentor.startCallForHelp(mActivity);
			break;
		}
	}

	/**
	 * One receiver instance is registered on attach and unregistered on detach; a missing progress
	 * extra reads as false, which removes the worker.
	 */
	BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String guid = intent.getStringExtra(BaseActivity.EXTRA_GUID);
			boolean toggle = intent.getBooleanExtra(BaseActivity.EXTRA_PROGRESS, false);

			showProgress(guid, toggle);
		}
	};

	public void setMenu(BaseMenu menu) {
		mMenu = menu;
	}
}
