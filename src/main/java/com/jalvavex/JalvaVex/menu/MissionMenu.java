/*
 * Builds the options and context menu for one mission and carries out its actions. The menu has a
 * Delete entry that only the mission's owner gets, and a Share submenu that is filled but hidden.
 * doAction routes each action id. Delete and mark-as-done first show a dialog, and the dialog's
 * clicks come back to onClick, which starts the matching worker. Share actions start a worker or
 * the friend picker directly. Every worker reads the current mission from mEntity.
 * MarkAsDoneWorker also reads the selection in mMarkHelpfulHeroes, so that dialog must have been
 * built by doMarkAsDone before the worker runs.
 */
package com.jalvavex.JalvaVex.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.activity.adapter.SimpleHeroesAdapter;
import com.jalvavex.JalvaVex.dialog.DeleteDialog;
import com.jalvavex.JalvaVex.dialog.MarkHelpfulHeroes;
import com.jalvavex.JalvaVex.model.Email;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.List;

import org.json.JSONException;

public class MissionMenu extends BaseMenu implements android.content.DialogInterface.OnClickListener{
	
	/**
	 * Item id given to the Share submenu in setMenu.
	 */
	public static final int
		SHARES_ID = 1;

	private static final String TAG = "LHMissionMenu";
	
	/**
	 * Stored so onClick can recognise this dialog by identity, and so MarkAsDoneWorker can read
	 * the heroes selected in its list.
	 */
	AlertDialog mMarkHelpfulHeroes;

	/**
	 * Null until doDeleteMission runs; onClick compares the clicked dialog against it by identity.
	 */
	AlertDialog mDeleteDialog = null;
	
	public MissionMenu(BaseActivity a) {
		super(a);
	}
	
	@Override
	protected MenuSetting[] getMenuSetting() {
		Mission m = (Mission) mEntity;
		JalvaVex app = (JalvaVex) mActivity.getApplication();
		// Only the mission's owner gets the Delete entry; anyone else gets no settings.
		// equals is called on getOwner(), so the owner must be non-null.
		if (m.getOwner().equals(app.getMe())) {
			return new MenuSetting[] { new MenuSetting("Delete", DELETE_DOEVENT, android.R.drawable.ic_menu_delete) };
		} else {
			return new MenuSetting[0];
		}
	}
	
	@Override
	protected void setMenu(Menu menu, boolean contextual) {
		// Without a current hero (getMe returns null) no Share submenu is added, and only the base
		// entries are built.
		Hero me = mActivity.getJalvaVexApp().getMe();
		if (me != null) {
			SubMenu mnuShare = menu.addSubMenu(0, SHARES_ID, 0, R.string.menu_share_request).setIcon(android.R.drawable.ic_menu_share);
			MenuItem mi;
			// Facebook and Twitter appear only when the hero has an account linked under "fb" or
			// "tw"; the Email and friend entries are always added.
			if (me.hasAccountAssociated("fb")) {
				String name = "Facebook";
				mi = mnuShare.add(name).setIcon(R.drawable.ic_facebook).setIntent(createIntentFromSetting(name, MISSION_SHARE_FB));
				// Only the non-contextual menu registers this object as the click listener;
				// contextual items get only their intent here.
				if (!contextual)
					mi.setOnMenuItemClickListener(this);
			}
			if (me.hasAccountAssociated("tw")) {
				String name = "Twitter";
				mi = mnuShare.add(name).setIcon(R.drawable.ic_twitter).setIntent(createIntentFromSetting(name, MISSION_SHARE_TW));
				if (!contextual)
					mi.setOnMenuItemClickListener(this);
			}
			String name = "Email";
			mi = mnuShare.add(name).setIcon(android.R.drawable.ic_menu_send).setIntent(createIntentFromSetting(name, MISSION_SHARE_EMAIL));
			if (!contextual)
				mi.setOnMenuItemClickListener(this);

			name = "With your friend";
			mi = mnuShare.add(name).setIntent(createIntentFromSetting(name, MISSION_SHARE_FRIEND));
			if (!contextual)
				mi.setOnMenuItemClickListener(this);

			// The submenu and its items exist in the menu but are set invisible.
			mnuShare.getItem().setVisible(false);
		}

		// The base class runs after the Share submenu has been added.
		super.setMenu(menu, contextual);
	}

	@Override
	protected boolean doAction(int id) {
		// Delete and mark-as-done return false: both finish later in their workers, which call
		// afterDoAction with the same id.
		switch (id) {
		case DELETE_DOEVENT:
			doDeleteMission();
			return false;
		case MARKASDONE_DOEVENT:
			doMarkAsDone();
			return false;
		case REPORT_DOEVENT:
			Toast.makeText(mActivity, "Not imeplemented yet!", Toast.LENGTH_SHORT).show();
			break;
		case MISSION_SHARE_FB:
			doShare("fb");
			break;
		case MISSION_SHARE_TW:
			doShare("tw");
			break;
		case MISSION_SHARE_EMAIL:
			doShareEmail();
			break;
		case MISSION_SHARE_FRIEND:
			doShareFriend();
			break;
		}

		// Share ids and ids not handled above return true, because their work is started here and
		// needs no later afterDoAction.
		return true;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any click that this delete dialog reports starts DeleteWorker without looking at which,
		// while the helpful-heroes dialog acts only on BUTTON_POSITIVE.
		if (mDeleteDialog == dialog) {
			new AsyncManager<>(new DeleteWorker(mActivity, (JalvaVex) mActivity.getApplication()))
			.execute();
		} else if (dialog == mMarkHelpfulHeroes) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// The worker gets the current mission as its argument and the progress text from
				// resources.
				new AsyncManager<>(new MarkAsDoneWorker(mActivity, mActivity.getString(R.string.marking_your_mission_done)))
					.execute((Mission) mEntity);
				break;
			}
		}
	}

	public void doDeleteMission() {
		// This menu is passed as the click listener, so the dialog's buttons land in onClick.
		mDeleteDialog = DeleteDialog.get(mActivity, this);
		mDeleteDialog.show();
	}


	public void doMarkAsDone() {
		// Built for the current mission; the stored reference is what MarkAsDoneWorker later reads
		// the selection from.
		mMarkHelpfulHeroes = MarkHelpfulHeroes.get(mActivity, (Mission) mEntity, this);
		mMarkHelpfulHeroes.show();
	}

	public void doShare(final String provider) {
		new AsyncManager<>(new ShareMissionWorker(mActivity))
			.execute(provider);
	}
	
	private void doShareEmail() {
		new AsyncManager<>(new GetEmailTextWorker(mActivity))
			.execute();
	}
	
	private void doShareFriend() {
		// The friend picker is given only the mission's id.
		Intentor.startPickAFriend(mActivity, mEntity.getId());
	}

	public void doNewMission() {
		Toast.makeText(mActivity, "Not implemented yet.", Toast.LENGTH_SHORT).show();
	}

	/*
	 * Controllers
	 */
	class GetEmailTextWorker extends BackgroundController<Void, Email> {

		public GetEmailTextWorker(BaseActivity context) {
			super(context, (JalvaVex) context.getApplication(), R.string.loading_email_text);
		}

		@Override
		public Email doInBackground(Void... args) throws RequestException {
			try {
				// A badly formed JSON reply is reported as a RequestException with code 600, the
				// same exception type the method declares for network errors.
				return new Email(Protocol.getEmailText(mActivity.getJalvaVexApp(), (Mission) mEntity));
			} catch (JSONException e) {
				throw new RequestException(600, "Email text json not formatted properly");
			}
		}

		@Override
		public void onBackgroundJobComplete(Email result) {
			// Sends a plain-text ACTION_SEND through a chooser, with the subject and body taken
			// from the Email built in doInBackground.
			Intent emailIntent = new Intent(Intent.ACTION_SEND); 
			emailIntent.setType("plain/text"); 
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, result.getSubject()); 
			emailIntent.putExtra(Intent.EXTRA_TEXT, result.getText()); 
			mActivity.startActivity(Intent.createChooser(emailIntent, "Choose your email app")); 

		}

	}
	
	class ShareMissionWorker extends BackgroundController<String, Void> {

		public ShareMissionWorker(BaseActivity context) {
			super(context, (JalvaVex) context.getApplication(), R.string.sharing_this_request);
		}

		@Override
		public Void doInBackground(String... args) throws RequestException {
			// Provider is "fb" or "tw", as passed by doShare from doAction.
			String provider = args[0];
			Protocol.share3rdParty(mActivity.getJalvaVexApp(), (Mission) mEntity, provider);
			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			Toast.makeText(mActivity, R.string.shared_successfully, Toast.LENGTH_LONG).show();
		}

	}
	
	class MarkAsDoneWorker extends BackgroundController<Mission, Void> {

		public MarkAsDoneWorker(BaseActivity context, String message) {
			super(context, (JalvaVex) context.getApplication(), message);
		}

		@Override
		public Void doInBackground(Mission... args) throws RequestException {
			Mission mission = args[0];
			// Stays null when the dialog has no list view, and null is then passed on to
			// Protocol.markDone.
			List<Hero> selectedHeroes = null;
			if (mMarkHelpfulHeroes.getListView() != null) {
				SimpleHeroesAdapter adapter = (SimpleHeroesAdapter) mMarkHelpfulHeroes.getListView().getAdapter(); 
				selectedHeroes = adapter.getSelectedHeroes();
			}
			// The server call comes first, so the local mission is marked done only if
			// Protocol.markDone does not throw.
			Protocol.markDone((JalvaVex) mActivity.getApplication(), mission, selectedHeroes);
			mission.markDone();
			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			afterDoAction(MARKASDONE_DOEVENT);
		}

	}

	class DeleteWorker extends BackgroundController<Void, Void> {

		public DeleteWorker(Activity context, JalvaVex app) {
			super(context, app);
		}

		@Override
		public Void doInBackground(Void... args) throws RequestException {
			// The worker takes no arguments and deletes through the Mission model itself.
			Mission mission = (Mission) mEntity;
			mission.delete();
			return null;
		}

		@Override
		public void onBackgroundJobComplete(Void result) {
			afterDoAction(DELETE_DOEVENT);
		}

	}

}
