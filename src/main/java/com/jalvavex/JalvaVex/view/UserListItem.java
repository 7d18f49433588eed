/*
 * Displays one invitable person with an avatar, a name and either a toggle or a status label.
 * setData() picks between them from the person's invitation status. onCheckedChanged() writes the
 * toggle state back to the person as pending or not invited. The label ids are stored before
 * init() because init() reads them to label the toggle.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.InvitablePerson;
import com.zalravio.wilda.picture.PictureView;

public class UserListItem extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "LHUserListItem";

    private PictureView imgAvatar;
    private TextView txtHeroName;
    private ToggleButton btnSelect;
    private InvitablePerson mPerson;
    private TextView lblStatus;

    /**
     * String resource ids for the toggle's on and off labels; 0 when built from XML.
     */
    private int miSelectedTextResId;
    private int miUnselectedTextResId;

    /**
     * The ids are assigned before init(), since init() only applies them when they are non-zero.
     */
    public UserListItem(Context context, InvitablePerson person, int selectedTextResId, int unselectedTextResId) {
        super(context);
        miSelectedTextResId = selectedTextResId;
        miUnselectedTextResId = unselectedTextResId;

        init();
        setData(person);
    }

    public UserListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(LinearLayout.HORIZONTAL);

        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.invite_friends_list_item, this);
        btnSelect = (ToggleButton) findViewById(R.id.btnSelectHero);
        txtHeroName = (TextView) findViewById(R.id.txtName);
        imgAvatar = (PictureView) findViewById(R.id.imgUser);
        lblStatus = (TextView) findViewById(R.id.lblStatus);

        // Inflated from a layout, the view gets no label ids, and the toggle keeps its own labels.
        if (miSelectedTextResId != 0) {
            btnSelect.setTextOn(getResources().getString(miSelectedTextResId));
            btnSelect.setTextOff(getResources().getString(miUnselectedTextResId));
        }
        btnSelect.setOnCheckedChangeListener(this);
    }

    /**
     * The toggle is made visible and the label hidden first, so a reused row never keeps the
     * previous person's state. A status matching no case keeps that layout, with the toggle left
     * checked as before.
     */
    public void setData(InvitablePerson person) {
        mPerson = person;

        txtHeroName.setText(mPerson.getNameToDisplay());
        imgAvatar.loadUrl(mPerson.getAvatar().getUrl());

        btnSelect.setVisibility(View.VISIBLE);
        lblStatus.setVisibility(View.GONE);

        switch (person.getInvitationStatus()) {
        case InvitablePerson.INVITATION_NOT_INVITED:
            // The listener is already attached, so setChecked() calls onCheckedChanged(). That
            // writes the same status back to the person.
            btnSelect.setChecked(false);
            btnSelect.setEnabled(true);
            break;
        case InvitablePerson.INVITATION_PENDING:
            btnSelect.setChecked(true);
            btnSelect.setEnabled(true);
            break;
        // Sent or accepted invitations replace the toggle with a fixed label, so these statuses
        // can't be changed from this row.
        case InvitablePerson.INVITATION_SEND:
            btnSelect.setVisibility(View.GONE);
            lblStatus.setVisibility(View.VISIBLE);
            lblStatus.setText(R.string.invited);
            break;
        case InvitablePerson.INVITATION_ACCEPTED:
            btnSelect.setVisibility(View.GONE);
            lblStatus.setVisibility(View.VISIBLE);
            lblStatus.setText(R.string.friend);
            break;
        }

    }

    /**
     * Maps checked to INVITATION_PENDING and unchecked to INVITATION_NOT_INVITED on the person
     * last passed to setData().
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Sent and accepted invitations are never set here.
        mPerson.setInvitationStatus(checked ? InvitablePerson.INVITATION_PENDING
                : InvitablePerson.INVITATION_NOT_INVITED);
    }
}
