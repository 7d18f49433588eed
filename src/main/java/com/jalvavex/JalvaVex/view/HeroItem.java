/*
 * List row showing a hero's name, skills note and avatar, or an incoming invitation with accept
 * and ignore buttons. Every constructor runs init, which inflates the row and wires the row and
 * both buttons to onClick; data comes through one of the setData overloads. setData(Invitation)
 * fills the hero part from the invitation owner, then replaces the note with the invitation pane.
 * A row click toggles the checkbox when the row is checkable, and otherwise opens the hero's
 * profile.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.interfaces.IDataContainer;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Invitation;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Tools;
import com.zalravio.wilda.picture.PictureView;

public class HeroItem extends RelativeLayout implements View.OnClickListener, IDataContainer {
	private TextView txtHeroName, txtNote, txtInvitation;
	private PictureView imgAvatar;
	private ImageView imgIcon;
	private CheckBox chkSelected;
	private Hero mHero;
	private Invitation mInvitation;
	private ViewSwitcher vswInvitation;
	private ProgressBar prbWorking;

	/**
	 * The buttons report the invitation last given to setData, which is null if none was set.
	 */
	public interface IAcceptIgnoreListener<MODEL extends BaseEntity> {
		 void onAccept(MODEL item);
		 void onIgnore(MODEL item);
	}

	private IAcceptIgnoreListener<Invitation> mOnAcceptRejectListener;

	/**
	 * Leaves the row without data; mHero stays null until a setData call.
	 */
	public HeroItem(Context context, IAcceptIgnoreListener<Invitation> listener) {
		super(context);
		this.mOnAcceptRejectListener = listener;
		init();
	}

	public HeroItem(Context context, Hero hero) {
		super(context);
		init();
		setData(hero);
	}

	public HeroItem(Context context, Invitation inv) {
		super(context);
		init();
		setData(inv);
	}

	public HeroItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		// AbsListView params let the row serve directly as a list item view, filling the width and
		// wrapping its height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		LayoutInflater inflater;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hero_item, this);

		setBackgroundResource(R.drawable.bg_list_clickable);

		txtHeroName = (TextView) findViewById(R.id.txtHeroName);
		txtNote = (TextView) findViewById(R.id.txtNote);
		imgAvatar = (PictureView) findViewById(R.id.imgAvatar);
		txtInvitation = (TextView) findViewById(R.id.txtInvitationPending);
		chkSelected = (CheckBox) findViewById(R.id.chkSelected);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);

		findViewById(R.id.btnAccept).setOnClickListener(this);
		findViewById(R.id.btnIgnore).setOnClickListener(this);

		prbWorking = (ProgressBar) findViewById(R.id.prbWorking);
		vswInvitation = (ViewSwitcher) findViewById(R.id.vswInvitation);

		imgAvatar.setInset(true);
		// The row itself is a click target; onClick tells it apart from the buttons by comparing
		// the view with this.
		setOnClickListener(this);
	}

	public void setData(Invitation item) {
		mInvitation = item;
		// This must run before the pane switch below, because the BaseEntity overload hides the
		// invitation pane and shows the note.
		setData(item.getOwner());

		// switch to invitation pane
		vswInvitation.setVisibility(View.VISIBLE);
		txtNote.setVisibility(View.GONE);
		// A pending invitation puts the switcher on child 1 through setWorking.
		setWorking(item.isPending());
	}

	@Override
	public void setData(BaseEntity item) {
		vswInvitation.setVisibility(View.GONE);
		txtNote.setVisibility(View.VISIBLE);

		// The item must be a Hero or this cast throws. Resetting the panes first lets a row reused
		// after an invitation show the note again.
		mHero = (Hero) item;
		txtNote.setText(Tools.join(mHero.getSkills(), ", ", 0, mHero.getSkills().size() - 1, "No skills yet :-("));
		txtHeroName.setText(mHero.getNameToDisplay());

		// A hero without an avatar passes a null URL to loadUrl.
		String url = mHero.getAvatar() == null ? null : mHero.getAvatar().getUrl();
		imgAvatar.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAccept:
			if (mOnAcceptRejectListener != null)
				mOnAcceptRejectListener.onAccept(mInvitation);
			break;
		case R.id.btnIgnore:
			if (mOnAcceptRejectListener != null)
				mOnAcceptRejectListener.onIgnore(mInvitation);
			break;
		default:
			// Clicks from views other than the row or the two buttons do nothing.
			if (this == v) {
				if (chkSelected.getVisibility() == View.VISIBLE)
					chkSelected.setChecked(!chkSelected.isChecked());
				else {
					Intent intent = Intentor.getProfile(getContext(), mHero);
					getContext().startActivity(intent);
				}
			}
			break;
		}
	}

	public void setNoteVisibility(int visibility) {
		txtNote.setVisibility(visibility);
	}

	public void setNoteText(String text) {
		txtNote.setText(text);
	}
	
	public void setIconVisibility(int visibility) {
		imgIcon.setVisibility(visibility);
	}

	public void setIcon(int resId) {
		imgIcon.setImageResource(resId);
	}

	public void setCheckable(boolean checkable) {
		if (checkable)
			chkSelected.setVisibility(View.VISIBLE);
		else
			chkSelected.setVisibility(View.GONE);
	}

	public boolean isChecked() {
		return chkSelected.isChecked();
	}

	public void setChecked(boolean checked) {
		chkSelected.setChecked(checked);
	}

	public Hero getHero() {
		return mHero;
	}

	public Invitation getInvitation() {
		return mInvitation;
	}

	@SuppressWarnings("rawtypes")
	public void setOnAcceptRejectListener(IAcceptIgnoreListener acceptRejectListener) {
		this.mOnAcceptRejectListener = acceptRejectListener;
	}

	public void setWorking(boolean working) {
		// Child 0 is shown when idle, child 1 while working.
		vswInvitation.setDisplayedChild(working ? 1 : 0);
	}
}
