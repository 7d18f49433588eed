/*
 * Shows one mission with its message thread and a reply box. onCreate takes the mission id from
 * the last path segment of a VIEW intent's URI or from an extra, and seeds mMission from the app's
 * missions cache. onResume draws any cached mission, then always fetches it again with GetMission,
 * which creates or updates mMission off the UI thread and then calls refresh to rebuild the menu
 * and list adapter. PostReply sends the reply box text and appends the returned message through
 * that adapter. Delete and mark-done menu actions finish the activity.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.interfaces.IActionListener;
import com.jalvavex.JalvaVex.menu.BaseMenu;
import com.jalvavex.JalvaVex.menu.MissionMenu;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Message;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.ActionBar;
import com.jalvavex.JalvaVex.view.LHEditText;
import com.jalvavex.JalvaVex.view.MessageItem;
import com.jalvavex.JalvaVex.view.MissionItem;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionDetail extends BaseLocationActivity implements View.OnClickListener, IActionListener, TextWatcher {
	private final static String TAG = "LHMissionDetail";
	// extras
	private String mMissionId;

	/**
	 * May be null until GetMission first completes; GetMission updates this same object in place,
	 * and the adapter and PostReply read it.
	 */
	private Mission mMission;
	private MissionMenu mMenu;
	/**
	 * True when the mission owner equals the current user; set in refresh and used to show the
	 * mark-done button.
	 */
	private boolean mMyMission;
	/**
	 * Kept from onCreateOptionsMenu so the share button can fire a menu item by id.
	 */
	private Menu mOptionsMenu;
	private LHEditText edtReply;
	private Button btnReply;
	private ListView lvMessages;
	/**
	 * Rebuilt on each refresh over the mission's message list; PostReply adds new replies to it.
	 */
	private MessagesAdapter mMessagesAdapter;

	@Override
	public int getContentView() {
		return R.layout.mission;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();

		// if this app was opened from alias check it
		if (i.getAction() != null && i.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {

			// For a VIEW intent the id is the URI's last path segment, e.g. a path ending in /abc
			// gives "abc".
			Uri uri = i.getData();
			mMissionId = uri.getLastPathSegment();

			// otherwise fully trust that mission id was given
		} else {
			mMissionId = i.getStringExtra(EXTRA_MISSION_ID);
		}

		// Stops onCreate with an AssertionFailedError when neither source supplied an id.
		Assert.assertNotNull("Mission ID must be specified!", mMissionId);

		lvMessages = (ListView) findViewById(R.id.lvMessages);
		edtReply = (LHEditText) findViewById(R.id.edtReply);
		btnReply = (Button) findViewById(R.id.btnReply);

		// mMission may stay null here; onResume then requests the mission with a progress message
		// instead of drawing it first.
		mMission = mApp.gMissionsCache.opt(mMissionId);

		edtReply.addTextChangedListener(this);
		// Focusing the reply box while not logged in sends the user to Intentor.startBecomeAHero
		// instead of letting them type.
		edtReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!mApp.isUserLogged())
					Intentor.startBecomeAHero(MissionDetail.this);
			}
		});

		// The keyboard's send action goes through btnReply.performClick so it takes the same path
		// as a tap; returning false leaves the action to default handling too.
		edtReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND)
					btnReply.performClick();
                return false;
			}
		});

		// Stays disabled until onTextChanged sees non-blank text.
		btnReply.setEnabled(false);

		// show the share button if the user is logged
		if (mApp.isUserLogged())
			if (mActionBar != null) {
				View btnShare = mActionBar.findViewById(R.id.btnShareRequest);
				btnShare.setVisibility(View.VISIBLE);
				btnShare.setOnClickListener(this);
			}

	}

	/**
	 * Requests mission even if it exists in memory cache.
	 */
	private void requestMission(final String missionId, boolean foreground) {
		// A null message is passed when a cached mission is already on screen, so only a first
		// load shows the loading text; GetMission reads the mMissionId field.
		String message = null;
		if (foreground)
			message = getString(R.string.loading_request);

		new AsyncManager<>(new GetMission(this, message)).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// adjust messages reply box
		edtReply.setIsTextEditor(mApp.isUserLogged());

		// refresh fields with cached mission
		if (mMission != null)
			refresh();

		// always update mission
		requestMission(mMissionId, mMission == null);
	}

	/**
	 * Refresh view with mission data
	 */
	@Override
	public void refresh() {
		if (mMission != null) {
			// Ownership compares the mission owner with the signed-in user by equals.
			mMyMission = mMission.getOwner().equals(mApp.getMe());
			Log.v(TAG, String.format("missionID: %s, my: %b", mMission.getId(), mMyMission));

			// A new MissionMenu is built and attached on every refresh, so the menu always targets
			// the current mission state.
			mMenu = new MissionMenu(this);
			mActionBar.setMenu(mMenu);
			// only the owner marks the mission done
			mActionBar.setButtonVisible(ActionBar.BUTTON_MARK_DONE, mMyMission);

			// Marks the mission read locally as soon as it is shown.
			mMission.setUnread(false);

			// MESSAGES
			List<Message> messages = mMission.getMessages();

			// ArrayAdapter wraps the mission's own list, so adapter adds also grow that list;
			// getItemViewType draws position 0 as the mission itself.
			mMessagesAdapter = new MessagesAdapter(this, 0, messages);
			lvMessages.setAdapter(mMessagesAdapter);
			// Selecting messages.size() scrolls the list to the end of the thread.
			lvMessages.setSelection(messages.size());

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Java asserts are normally off at runtime, so the null check below is what guards
		// setMenu.
		assert (mMenu != null);
		if (mMenu != null)
			mMenu.setMenu(menu);
		super.onCreateOptionsMenu(menu);
		mOptionsMenu = menu;
		return true;
	}

	/**
	 * OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnShareRequest:
				// Opens the options menu, then fires the share item on the menu saved in
				// onCreateOptionsMenu.
				openOptionsMenu();
				mOptionsMenu.performIdentifierAction(MissionMenu.SHARES_ID, 0);
				break;
			case R.id.btnReply:
				new AsyncManager<>(new PostReply(this, "Posting your reply, please wait...")).execute();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	public void onLocating() {
	}

	@Override
	public BaseEntity getEntityObject() {
		return mMission;
	}

	@Override
	public void doBeforeAction(int code, BaseEntity entity) {
	}

	@Override
	public void doAfterAction(int code, BaseEntity entity) {
		switch (code) {

			case BaseMenu.DELETE_DOEVENT:
				// DELETE_ACTIVITY_CODE tells the caller this mission was deleted.
				setResult(DELETE_ACTIVITY_CODE, getIntent());
				finish();
				break;
			case BaseMenu.MARKASDONE_DOEVENT:
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			default:
				super.doAfterAction(code, entity);
				break;
		}
	}

	@Override
	public void doCleaningAfterAction(int code, BaseEntity entity, RequestException re) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button is enabled only for non-blank text: "  " trims to length 0 and keeps it
		// disabled.
		btnReply.setEnabled(edtReply.getText().toString().trim().length() > 0);

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	// ================================================================================================================
	// SUBCLASSES
	// ================================================================================================================

	class GetMission extends BackgroundController<Void, Mission> {

		public GetMission(BaseActivity context) {
			super(context, (JalvaVex) context.getApplication());
		}

		public GetMission(BaseActivity context, String message) {
			super(context, (JalvaVex) context.getApplication(), message);
		}

		@Override
		public Mission doInBackground(Void... args) throws RequestException {
			try {
				// The first load builds a new Mission; later loads update the existing object so
				// views holding it stay valid. JSON errors are rethrown as RequestException code
				// 600.
				JSONObject jsMission = new JSONObject(Protocol.getMission(mApp, mMissionId));
				if (mMission == null) {
					mMission = Mission.createOne(mApp, jsMission, null);
				} else {
					mMission.update(mApp, jsMission);

				}

			} catch (JSONException e) {
				throw new RequestException(600, "Unable to parse Mission JSON object", e);
			}
			return mMission;
		}

		@Override
		public void onBackgroundJobComplete(Mission result) {
			// Notify mission has been read
			result.setUnread(false);

			refresh();

		}

	}

	/**
	 * Draws three row kinds; getViewTypeCount of 3 lets ListView hand back only a recycled view of
	 * the same type, so each case creates a view only when v is null.
	 */
	class MessagesAdapter extends ArrayAdapter<Message> {

		private static final int TYPE_MISSION = 0;
		private static final int TYPE_REPLY = 1;
		private static final int TYPE_MY_REPLY = 2;

		public MessagesAdapter(Context context, int textViewResourceId, List<Message> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Message m = getItem(position);
			Assert.assertNotNull("Mission m can not be null", m);
			int type = getItemViewType(position);
			switch (type) {
				case TYPE_MISSION:
					if (v == null)
						v = new MissionItem(MissionDetail.this, mMission, MissionItem.TYPE_DETAIL);

					((MissionItem) v).setData(getContext(), mMission, getLocation());

					break;
				case TYPE_REPLY:
					if (v == null)
						v = new MessageItem(MissionDetail.this, false);
					((MessageItem) v).setData(m, mMission.getOwner().equals(m.getOwner()));
					break;
				case TYPE_MY_REPLY:
					if (v == null)
						v = new MessageItem(MissionDetail.this, true);
					((MessageItem) v).setData(m, mMission.getOwner().equals(m.getOwner()));
					break;
			}
			return v;
		}

		@Override
		public int getViewTypeCount() {
			// first MessageItem view (mission),
			// belongs to another user,
			// belongs to me.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0)
				return TYPE_MISSION;
			else {
				// Every row after the first is a reply, split by whether the current user wrote
				// it.
				return mApp.isItMe(getItem(position).getOwner()) ? TYPE_MY_REPLY : TYPE_REPLY;
			}
		}
	}

	class PostReply extends BackgroundController<Void, Message> {

		public PostReply(BaseActivity context, String message) {
			super(context, (JalvaVex) context.getApplication(), message);
		}

		@Override
		public Message doInBackground(Void... args) throws RequestException {
			// Reads the reply box text at send time, from the background job.
			return Protocol.replyToMission(mApp, mMission, edtReply.getText().toString());
		}

		@Override
		public void onBackgroundJobComplete(Message msg) {
			mApp.logEvent("PostReply");
			// Clearing the text fires onTextChanged, which disables the reply button again.
			edtReply.setText("");
			mMessagesAdapter.add(msg);
			// Selecting getCount scrolls to the reply just added.
			lvMessages.setSelection(lvMessages.getCount());
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard for the window of whichever view has focus.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected boolean requiresAddress() {
		return false;
	}

	@Override
	public String getTrackingName() {
		return "MissionDetail";
	}

	@Override
	public HashMap<String, String> getTrackingProperties() {
		// The base properties may be null, so a new map is made before adding missionId.
		HashMap<String, String> props = super.getTrackingProperties();
		if (props == null)
			props = new HashMap<String, String>();

		props.put("missionId", mMissionId);
		return props;
	}
}
