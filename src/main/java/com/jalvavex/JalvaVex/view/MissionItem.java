/*
 * Shows one mission as a list row or as a detail header, in one of three modes picked by the TYPE_
 * constants. The constructor inflates and binds the child views in init(), applies the per-mode
 * layout, then fills them through setData(). setData() hides rows that have nothing to show. For a
 * detail view with no stored address, it starts a background lookup whose result comes back
 * through onAddressed(). Clicks on the avatar, name, level, picture or location row go to
 * onClick(), which opens the map, a picture, a profile or the mission detail.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.activity.BaseLocationActivity;
import com.jalvavex.JalvaVex.interfaces.IDataContainer;
import com.jalvavex.JalvaVex.mission.DummyMissionService;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.utils.AddressController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.zalravio.wilda.Helper;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.location.IAddressReceiver;
import com.zalravio.wilda.location.LocationManager;

import java.util.Iterator;

/**
 * Row view for one Mission; mMission and mType set in the constructor decide what every later
 * setData() and click does.
 */
public class MissionItem extends RelativeLayout implements View.OnClickListener, IDataContainer, IAddressReceiver {
    private static final String TAG = "LHMissionItem";

    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_FEED = 2;

    /**
     * Mission currently shown; replaced on each setData() and also written to by onAddressed()
     * when a looked-up address arrives.
     */
    private Mission mMission;
    /**
     * One of TYPE_DETAIL, TYPE_ACTIVITY or TYPE_FEED; the XML constructor never sets it, so it
     * stays 0, which equals TYPE_DETAIL.
     */
    private int mType;

    private TextView txtHeroLevel;
    private TextView txtRequest;
    private TextView txtSkills;
    private TextView txtLocation;
    private TextView txtNmbOfReplies;
    private TextView txtTimestamp;
    private TextView txtNmbOfPictures;
    private TextView txtLastReply;
    private TextView txtHeroName;

    private ImageView imgSkill;
    private LHPictureView imgAvatar;
    private LHPictureView imgPicture;
    private ImageView imgNmbOfPictures;
    private ImageView imgLocation;
    private ImageView imgNmbOfReplies;
    private ImageView imgUnread;

    /**
     * init() must run first because the switch below touches the bound child views, and mType must
     * be set before setData() because setData() branches on it.
     */
    public MissionItem(BaseLocationActivity activity, Mission msn, int type) {
        super(activity);
        init();
        mType = type;

        switch (mType) {
        // Detail mode shows the location row, makes it clickable, and turns links in the request
        // text into tappable links.
        case TYPE_DETAIL:
            imgLocation.setVisibility(View.VISIBLE);
            txtLocation.setVisibility(View.VISIBLE);
            txtLocation.setOnClickListener(this);
            txtRequest.setAutoLinkMask(Linkify.ALL);

            setBackgroundResource(R.drawable.bg_list);
            break;

        // Activity mode drops the skills row and squeezes the request into one bold ellipsized
        // line so the last reply fits below it.
        case TYPE_ACTIVITY:
            imgSkill.setVisibility(View.GONE);
            txtSkills.setVisibility(View.GONE);
            txtRequest.setMaxLines(1);
            txtRequest.setEllipsize(TextUtils.TruncateAt.END);
            txtLastReply.setVisibility(View.VISIBLE);
            txtRequest.setTypeface(Typeface.DEFAULT_BOLD);

            setBackgroundResource(R.drawable.bg_list_clickable);
            break;

        case TYPE_FEED:
            setBackgroundResource(R.drawable.bg_list_clickable);
            break;

        // An unknown type is only logged; the view still gets filled, with no mode-specific layout
        // applied.
        default:
            Log.e(TAG, String.format("Unknown type: %d", type));
        }

        // These are the AbsListView params set in init(); only height and width change here, from
        // wrap_content to fill_parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = LayoutParams.FILL_PARENT;
        layoutParams.width = LayoutParams.FILL_PARENT;
        setLayoutParams(layoutParams);
        // Requires the activity to supply a current location, which is passed along to setData().
        setData(activity, msn, activity.getLocation());
    }

    public MissionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets list-row params before inflating, so the row spans the width and wraps its height. It
     * binds every child once, and registers this view as click handler for the avatar, picture,
     * name and level.
     */
    protected void init() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.mission_item, this);
        txtHeroLevel = (TextView) findViewById(R.id.txtHeroLevel);
        txtRequest = (TextView) findViewById(R.id.txtRequest);
        txtSkills = (TextView) findViewById(R.id.txtSkills);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtNmbOfReplies = (TextView) findViewById(R.id.txtNmbOfReplies);
        txtTimestamp = (TextView) findViewById(R.id.txtTimestamp);
        txtNmbOfPictures = (TextView) findViewById(R.id.txtNmbOfPictures);
        txtLastReply = (TextView) findViewById(R.id.txtLastReply);
        txtHeroName = (TextView) findViewById(R.id.txtHeroName);

        imgAvatar = (LHPictureView) findViewById(R.id.imgUser);
        imgPicture = (LHPictureView) findViewById(R.id.imgPicture);
        imgSkill = (ImageView) findViewById(R.id.imgTag);
        imgNmbOfPictures = (ImageView) findViewById(R.id.imgNmbOfPictures);
        imgLocation = (ImageView) findViewById(R.id.imgLocation);
        imgNmbOfReplies = (ImageView) findViewById(R.id.imgNmbOfReplies);
        imgUnread = (ImageView) findViewById(R.id.imgUnread);
        imgAvatar.setInset(true);

        imgAvatar.setOnClickListener(this);
        imgPicture.setOnClickListener(this);
        txtHeroName.setOnClickListener(this);
        txtHeroLevel.setOnClickListener(this);
    }

    /**
     * Refills every bound view from msn, so a recycled row can be rebound. The owner, reply count,
     * skills and pictures are read from msn, and the context c formats the timestamp.
     */
    public void setData(final Context c, final Mission msn, Location loc) {
        mMission = msn;
        final Hero h = msn.getOwner();

        final int nmbOfReplies = msn.getNmbOfReplies();
        final StringBuilder skills = new StringBuilder();

        // Only detail mode shows the location. A mission without a stored address starts an async
        // lookup that ends in onAddressed(); otherwise the stored address is shown directly.
        if (mType == TYPE_DETAIL) {
            if (mMission.getAddress() == null) {
                txtLocation.setText(mMission.getAddress());
                new AsyncManager<>(new AddressController((BaseActivity) c, this)).execute(msn.getLocation());
            } else {
                txtLocation.setText(mMission.getAddress());
            }
        }

        if (mType == TYPE_ACTIVITY) {
            final String lastReply = mMission.getLastReply();
            if (lastReply == null) {
                txtLastReply.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                txtLastReply.setText(R.string.no_reply_yet);
            } else {
                txtLastReply.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                txtLastReply.setText(lastReply);
            }
            imgUnread.setVisibility(mMission.isUnread() ? View.VISIBLE : View.GONE);
        }

        // Joins skill texts with ", "; for skills A, B and C this builds "A, B, C", and for none
        // it stays empty.
        for (Iterator<Skill> itSkills = msn.getSkills().iterator(); itSkills.hasNext();) {
            skills.append(itSkills.next().getText());
            if (itSkills.hasNext()) {
                skills.append(", ");
            }
        }

        if (mType != TYPE_ACTIVITY) { // in activity skills are not shown
            txtSkills.setText(skills.toString());

            // With no skills, the skill icon and text are hidden rather than showing an empty row.
            if (msn.getSkills().size() == 0) {
                imgSkill.setVisibility(View.GONE);
                txtSkills.setVisibility(View.GONE);
            } else {
                imgSkill.setVisibility(View.VISIBLE);
                txtSkills.setVisibility(View.VISIBLE);
            }
        }

        // A reply count of 0 hides both the count and its icon; the text is still set below.
        if (nmbOfReplies == 0) {
            imgNmbOfReplies.setVisibility(View.GONE);
            txtNmbOfReplies.setVisibility(View.GONE);
        } else {
            imgNmbOfReplies.setVisibility(View.VISIBLE);
            txtNmbOfReplies.setVisibility(View.VISIBLE);
        }

        txtRequest.setText(mMission.getText());
        txtHeroLevel.setText(h.getLevelName());
        txtHeroName.setText(h.getNameToDisplay());
        txtTimestamp.setText(Helper.toNiceTimestamp(c, mMission.getCreated()));

        imgAvatar.setPicture(h.getAvatar());
        txtNmbOfReplies.setText(String.valueOf(nmbOfReplies));

        if (msn.isUnread()) {
        }

        // Pictures count only if the list is non-empty and its first entry is not a no-image
        // placeholder; if the first one is a placeholder, everything is hidden. Detail mode shows
        // the first picture itself, other modes show only the count, for example "3" for three
        // pictures.
        if (mMission.getPictures().size() > 0 && !mMission.getPictures().get(0).isNoImage()) {
            if (mType == TYPE_DETAIL) {
                imgPicture.setVisibility(View.VISIBLE);
                imgPicture.setPicture(mMission.getPictures().get(0));
            } else {
                imgNmbOfPictures.setVisibility(View.VISIBLE);
                txtNmbOfPictures.setVisibility(View.VISIBLE);
                txtNmbOfPictures.setText(String.valueOf(mMission.getPictures().size()));
            }
        } else {
            imgPicture.setVisibility(View.GONE);
            imgNmbOfPictures.setVisibility(View.GONE);
            txtNmbOfPictures.setVisibility(View.GONE);
        }
    }

    /**
     * In detail mode the touch is consumed here, so the whole view does not react as a clickable
     * row; child views with their own listeners still get their clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mType == TYPE_DETAIL) {
            // We handle the touch event. This view is not clickable
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The location and picture clicks are handled here. Every other registered view is resolved
     * through createIntentForActivity(), and a null intent means nothing happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txtLocation:
            // Besides opening the map, it installs a DummyMissionService built for this one
            // mission into the app's missions controller; getContext() must be a BaseActivity for
            // the cast.
            Intentor.startMissionOnMap(getContext(), mMission);
            JalvaVex app = (JalvaVex) getContext().getApplicationContext();
            app.getMissionsController()
                    .setService(
                            new DummyMissionService((BaseActivity) getContext(), app, mMission));
            break;

        case R.id.imgPicture:
            // Only imgPicture reaches this case, so the cast to LHPictureView holds; its editable
            // flag is passed to the picture screen.
            LHPictureView pic = (LHPictureView) v;
            getContext().startActivity(
                    Intentor.getPictureView((JalvaVex) getContext().getApplicationContext(), pic.getPicture(),
                            pic.isEditable()));
            break;

        default:
            Intent i = createIntentForActivity(v);
            if (i != null) {
                getContext().startActivity(i);
            }
        }
    }

    /**
     * Maps a clicked view to the screen it should open. Avatar, name and level open the owner's
     * profile when a user is logged in. Every other case opens the mission detail, unless this
     * view already is the detail, in which case it returns null.
     */
    public Intent createIntentForActivity(View v) {
        Intent i = null;

        switch (v.getId()) {
        case R.id.imgUser:
        case R.id.txtHeroName:
        case R.id.txtHeroLevel:
            if (((JalvaVex) getContext().getApplicationContext()).isUserLogged()) {
                i = Intentor.getProfile(getContext(), mMission.getOwner());
                break;
            }
            // not logged in: fall through to the mission detail

        // Show mission detail except when we display mission detail itself
        default:
            if (mType != TYPE_DETAIL) {
                i = Intentor.getMissionDetail(getContext(), mMission);
            }
            break;
        }
        return i;
    }

    /**
     * Rebinds through the main setData(). The hosting context must be a BaseLocationActivity, or
     * the cast fails. The entity must be a Mission.
     */
    @Override
    public void setData(BaseEntity obj) {
        setData(getContext(), (Mission) obj, ((BaseLocationActivity) getContext()).getLocation());
    }

    public Mission getMission() {
        return mMission;
    }

    /**
     * Result of the address lookup started in setData(); a null address leaves the current text
     * alone.
     */
    @Override
    public void onAddressed(Address a) {
        if (a != null) {
            // Caching the formatted address on the mission means a later setData() in detail mode
            // shows it without starting another lookup.
            mMission.setAddress(LocationManager.formatAddress(a));
            txtLocation.setText(mMission.getAddress());
        }
    }
}
