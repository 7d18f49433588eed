/*
 * Shows the user's friends from one third-party provider, named by an intent extra, and sends them
 * back to the server when the user finishes. onCreate starts FriendsDownload, whose background
 * step fetches the JSON and splits each friend into the on-JalvaVex or not-on-JalvaVex list while
 * setting the two select-all flags. On completion the lists are sorted and wrapped in
 * FriendsListAdapter, which puts a Header row above each section; a header's toggle rewrites the
 * invitation status of every friend in its section. The finish button runs AddFriends, which
 * passes both lists together to the server and closes the screen with RESULT_OK.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.InvitablePerson;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.UserListItem;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's friends from one third-party provider in two sections (friends on JalvaVex,
 * friends not on JalvaVex), each under a header with a select-all toggle.
 */
public class InviteFriendsList extends BaseActivity {

	private static final String TAG = "LHInviteFriendsList";
	/**
	 * Provider key read once in onCreate; it is both the request parameter and the key of the
	 * friends array inside the response.
	 */
	String m3rdPartyProvider;
	/**
	 * Created fresh by each download and filled off the UI thread; the adapter and AddFriends
	 * later use these same list instances.
	 */
	ArrayList<InvitablePerson> mFriendsOnLH, mFriendsNotOnLH;

	ListView lstFriends;
	Button btnDone;
	FriendsListAdapter mFriendsAdapter;

	/**
	 * Set during parsing and copied into the adapter once, after the download completes.
	 */
	boolean showAddAll = false;
	boolean showInviteAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		lstFriends = (ListView) findViewById(R.id.lstFriends);
		btnDone = (Button) findViewById(R.id.btnFinish);

		m3rdPartyProvider = intent.getStringExtra(EXTRA_3RD_PARTY);
		// Precondition: the provider extra must be present, otherwise the activity fails in
		// onCreate.
		if (m3rdPartyProvider == null)
			throw new IllegalArgumentException(
					"3rd party provider has to be provided.");
		// The list has no adapter until this download completes.
		new AsyncManager<>(new FriendsDownload(this, mApp)).execute();
	}

	class FriendsDownload extends BackgroundController<Void, Void> {

		public FriendsDownload(Activity context, JalvaVex app) {
			super(context, app, "Getting list of your friends");
		}

		@Override
		public Void doInBackground(Void... args) throws RequestException {
			String json;
			try {
				json = Protocol.get3rdPartyFriends(mApp, m3rdPartyProvider);
			}

			catch (RequestException e) {
				throw e;
			}

			// at this point, there no exception thrown
			mFriendsOnLH = new ArrayList<InvitablePerson>();
			mFriendsNotOnLH = new ArrayList<InvitablePerson>();
			try {
				JSONObject jsFriends = new JSONObject(json);
				Log.d(TAG, json);
				// getJSONObject throws when the key is missing, which ends up as the
				// RequestException below.
				jsFriends = jsFriends.getJSONObject("USER_FRIENDS");

				JSONArray jsFriendsArray = jsFriends
						.optJSONArray(m3rdPartyProvider);
				addFriends(jsFriendsArray, m3rdPartyProvider);

			} catch (JSONException e) {
				// A malformed response is turned into a RequestException so it takes the
				// controller's normal failure path.
				throw new RequestException(604, "JSONException");
			}
			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			// Sorts both lists in place; since the adapter keeps these references, status changes
			// made by selectAll are visible to AddFriends.
			Comparator<InvitablePerson> comparator = new InvitablePerson.PersonComparator();
			
			Collections.sort(mFriendsOnLH, comparator);
			Collections.sort(mFriendsNotOnLH, comparator);
			mFriendsAdapter = new FriendsListAdapter(InviteFriendsList.this,
					mFriendsOnLH, mFriendsNotOnLH);
			mFriendsAdapter.showAddAll(showAddAll);
			mFriendsAdapter.showInviteAll(showInviteAll);
			lstFriends.setAdapter(mFriendsAdapter);
		}
	}

	/**
	 * Each array element becomes an InvitablePerson, and isJalvaVexUser decides which list it
	 * joins; a null array adds nothing.
	 */
	private void addFriends(JSONArray jsFriends, String from)
			throws RequestException {
		if (jsFriends != null) {
			try {
				JSONObject jsFriend;
				for (int i = 0; i < jsFriends.length(); i++) {

					jsFriend = jsFriends.getJSONObject(i);
					InvitablePerson person = BaseEntity.instanceFromJSON(
							InvitablePerson.class, mApp, jsFriend);
					if (person.isJalvaVexUser()) {
						// A single friend not invited yet is enough to show the select-all toggle.
						// The flags are only ever set to true.
						if (person.getInvitationStatus() == InvitablePerson.INVITATION_NOT_INVITED)
							showAddAll = true;

						mFriendsOnLH.add(person);
					} else {
						if (person.getInvitationStatus() == InvitablePerson.INVITATION_NOT_INVITED)
							showInviteAll = true;
						mFriendsNotOnLH.add(person);
					}
				}
			} catch (JSONException e) {
				// One element that is not an object stops the parse of the whole array.
				throw new RequestException(600,
						"Unable to parse list of friends.", e);
			}
		}
	}

	/**
	 * Sends every friend from both sections, on-JalvaVex first, in a single call, and not only the
	 * ones whose toggle was changed.
	 */
	class AddFriends extends BackgroundController<Void, Void> {

		public AddFriends(Activity context, JalvaVex app) {
			super(context, app, R.string.inviting);
		}

		@Override
		public Void doInBackground(Void... args) throws RequestException {
			try {
				ArrayList<InvitablePerson> friends = new ArrayList<InvitablePerson>(
						mFriendsOnLH);
				friends.addAll(mFriendsNotOnLH);
				Protocol.addFriends(mApp, friends);
			} catch (RequestException e) {
				throw e;
			}
			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			// Reached only when the call succeeds, so the caller receives RESULT_OK only after the
			// friends were sent.
			setResult(Activity.RESULT_OK);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFinish:
			// Each click starts a new AddFriends.
			new AsyncManager<>(new AddFriends(this, mApp)).execute();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	public int getContentView() {

		return R.layout.invite_friends_list;
	}

	/**
	 * Row layout for n friends on JalvaVex: row 0 is the first header, rows 1 to n the first list,
	 * row n+1 the second header and the rest the second list. It keeps references to the lists,
	 * not copies.
	 */
	class FriendsListAdapter implements ListAdapter {

		/**
		 * These constants are used both as view type ids and as the type codes passed to Header.
		 */
		public static final int FIRST_HEADER = 0;
		public static final int SECOND_HEADER = 1;
		public static final int FIRST_LIST_ITEM = 2;
		public static final int SECOND_LIST_ITEM = 3;

		private boolean mShowAddAll = false;
		private boolean mShowInviteAll = false;
		private List<InvitablePerson> mFriendsOnLH, mFriendsNotOnLH;
		private Context mContext;

		public FriendsListAdapter(Context context,
				List<InvitablePerson> friendsOnLH,
				List<InvitablePerson> friendsNotOnLH) {
			super();
			this.mFriendsNotOnLH = friendsNotOnLH;
			this.mFriendsOnLH = friendsOnLH;
			this.mContext = context;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only the two header rows are disabled; with 3 friends on JalvaVex, positions 0 and 4
			// return false.
			return (position != FIRST_HEADER && position != mFriendsOnLH.size() + 1);
		}

		@Override
		public int getCount() {
			// Two header rows plus both lists. With 3 friends on JalvaVex and 2 not, that is 3 +
			// 1 + 2 + 1 = 7 rows: row 0 is the first header, rows 1–3 the first list, row 4 the
			// second header and rows 5–6 the second list.
			return		mFriendsOnLH.size() +
						1 + // header onLH
						mFriendsNotOnLH.size() +
						1;// header nonLH
		}

		@Override
		public Object getItem(int position) {
			Object inv = null;

			// skip the first header
			int mappedPosition = position - 1;

			// Callers pass only list-item positions. Past the first list, the extra 1 skips the
			// second header. With 3 on JalvaVex, position 5 maps to 4, then to 4 - 3 - 1 = 0, the
			// first friend not on JalvaVex.
			if (mappedPosition > mFriendsOnLH.size()) {
				mappedPosition = mappedPosition - mFriendsOnLH.size() - 1;
				inv = mFriendsNotOnLH.get(mappedPosition);
			} else {
				inv = mFriendsOnLH.get(mappedPosition);
			}

			return inv;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView hands back a recycled view of the same type, which keeps the casts below
			// valid; a header's toggle listener is attached only when the view is first created.
			switch (getItemViewType(position)) {
			case FIRST_HEADER:
				if (convertView == null)
					convertView = new Header(mContext, FIRST_HEADER,
							new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									selectAll(mFriendsOnLH, isChecked);
								}
							});
				((Header) convertView).showButton(mShowAddAll);
				break;
			case SECOND_HEADER:
				if (convertView == null)
					convertView = new Header(mContext, SECOND_HEADER,
							new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									selectAll(mFriendsNotOnLH, isChecked);
								}
							});
				((Header) convertView).showButton(mShowInviteAll);
				break;
			// A new item gets the invited/invite labels, while a recycled one only receives the
			// new person through setData.
			case SECOND_LIST_ITEM:
				if (convertView == null)
					convertView = new UserListItem(mContext,
							((InvitablePerson) getItem(position)),
							R.string.invited, R.string.invite);
				else
					((UserListItem) convertView)
							.setData((InvitablePerson) getItem(position));
				break;
			// Same as the second list, but labelled added/add.
			case FIRST_LIST_ITEM:
				if (convertView == null)
					convertView = new UserListItem(mContext,
							((InvitablePerson) getItem(position)),
							R.string.added, R.string.add);
				else
					((UserListItem) convertView)
							.setData((InvitablePerson) getItem(position));
				break;

			}

			return convertView;
		}

		/**
		 * Checked sets every friend in the section to pending and unchecked sets every one to not
		 * invited, overwriting individual choices; invalidateViews redraws the visible rows so
		 * they show the new status.
		 */
		protected void selectAll(List<InvitablePerson> friends, boolean isChecked) {
			for (InvitablePerson f : friends) {
				f.setInvitationStatus(isChecked ? InvitablePerson.INVITATION_PENDING
						: InvitablePerson.INVITATION_NOT_INVITED);
			}

			lstFriends.invalidateViews();
		}

		@Override
		public int getItemViewType(int position) {

			// With 3 friends on JalvaVex: 0 is the first header, 1 to 3 the first list, 4 the
			// second header and 5 onward the second list. With none, position 1 is already the
			// second header.
			if (position == 0)
				return FIRST_HEADER;
			else if (position <= mFriendsOnLH.size())
				return FIRST_LIST_ITEM;
			else if (position == mFriendsOnLH.size() + 1)
				return SECOND_HEADER;
			else
				return SECOND_LIST_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the four type constants, since ListView keeps one recycle pool per view
			// type.
			return 4;
		}

		@Override
		public boolean isEmpty() {
			// True when there are no friends at all, even though getCount still reports the two
			// header rows.
			return (mFriendsNotOnLH.size() + mFriendsOnLH.size() == 0);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		/**
		 * Read each time a header is bound, so a change shows only when the header view is bound
		 * again.
		 */
		public void showAddAll(boolean showIt) {
			mShowAddAll = showIt;
		}

		public void showInviteAll(boolean showIt) {
			mShowInviteAll = showIt;
		}

	}

	// section header with a label and a select-all toggle
	class Header extends LinearLayout {

		/**
		 * Section title on the left.
		 */
		TextView txtLabel;
		/**
		 * Select-all toggle; its listener comes from the adapter.
		 */
		ToggleButton btnAddAll;

		public Header(Context context, int type,
				CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
			super(context);

			txtLabel = new TextView(context);
			btnAddAll = new ToggleButton(context);
			// A weight of 1 lets the label take the remaining width, so the toggle sits at the end
			// of the row.
			txtLabel.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
			btnAddAll.setOnCheckedChangeListener(onCheckedChangeListener);
			this.addView(txtLabel);
			this.addView(btnAddAll);

			setType(type);
		}

		/**
		 * The on and off texts are the same, so the caption does not change when toggled; any type
		 * other than the two header codes leaves the label empty.
		 */
		public void setType(int type) {
			switch (type) {
			case FriendsListAdapter.FIRST_HEADER:
				txtLabel.setText("Friends on JalvaVex");
				btnAddAll.setTextOff(getString(R.string.add_all));
				btnAddAll.setTextOn(getString(R.string.add_all));
				btnAddAll.setText(R.string.add_all);
				break;
			case FriendsListAdapter.SECOND_HEADER:
				txtLabel.setText("Friends not on JalvaVex");
				btnAddAll.setTextOn(getString(R.string.invite_all));
				btnAddAll.setTextOff(getString(R.string.invite_all));
				btnAddAll.setText(R.string.invite_all);
				break;
			}
		}

		public void showButton(boolean showIt) {
			// GONE removes the toggle from the layout, so the label fills the row.
			btnAddAll.setVisibility(showIt ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public BaseEntity getEntityObject() {
		return null;
	}

	@Override
	public String getTrackingName() {
		// Name reported for analytics tracking.
		return "InviteFriendsList";
	}
}
