/*
 * Chat row for one message, showing its text, author name, a formatted timestamp and the author's
 * avatar inside a bubble. The constructor flag picks the layout for the viewer's own messages or
 * for others' messages. setData picks the bubble background from that flag and from whether the
 * author owns the mission. Touches on the row are consumed, while the avatar and name open the
 * author's profile only for a logged-in user.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Message;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.zalravio.wilda.Helper;

public class MessageItem extends RelativeLayout implements View.OnClickListener {
	private TextView txtMessage, txtHeroName, txtTimestamp;
	private LHPictureView imgAvatar;
	private Message mMessage;
	private boolean mMyMessage;
	private View mBubble;

	public MessageItem(BaseActivity context, boolean myMessage) {
		super(context);
		init(myMessage);
	}

	public MessageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(false);
	}

	protected void init(boolean myMessage) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		LayoutInflater inflater;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is fixed at construction; mMyMessage keeps the choice so setData can pick a
		// matching right or left bubble.
		inflater.inflate(myMessage ? R.layout.message_item_myself : R.layout.message_item, this);

		mMyMessage = myMessage;

		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtHeroName = (TextView) findViewById(R.id.txtHeroName);
		txtTimestamp = (TextView) findViewById(R.id.txtTimestamp);

		// Both layouts must hold these ids, and the avatar must be an LHPictureView so setData can
		// link it to the hero's avatar Picture.
		imgAvatar = (LHPictureView) findViewById(R.id.imgUser);
		mBubble = findViewById(R.id.bubble);

		imgAvatar.setInset(true);
		imgAvatar.setOnClickListener(this);
		txtHeroName.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the row is reported as handled.
		return true;
	}

	public void setData(Message item, boolean ownerOfMission) {
		Hero hero = item.getOwner();

		mMessage = item;
		txtMessage.setText(item.getText());
		txtHeroName.setText(hero.getNameToDisplay());
		txtTimestamp.setText(Helper.toNiceTimestamp(getContext(), mMessage.getCreated()));
		// setPicture drops the view from any earlier Picture, so a reused row is not left tied to
		// the previous avatar.
		imgAvatar.setPicture(hero.getAvatar());

		// blue bubble for the mission owner
		if (ownerOfMission)
			mBubble.setBackgroundResource(mMyMessage ? R.drawable.bg_reply_right_blue : R.drawable.bg_reply_left_blue);
		else
			mBubble.setBackgroundResource(mMyMessage ? R.drawable.bg_reply_right : R.drawable.bg_reply_left);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
		// profile shortcuts
		case R.id.imgUser:
		case R.id.txtHeroName:
		case R.id.txtHeroLevel:
			// setData must have run first, because mMessage supplies the owner; for a guest no
			// intent is built and the click does nothing.
			if (((JalvaVex) getContext().getApplicationContext()).isUserLogged())
				intent = Intentor.getProfile(getContext(), mMessage.getOwner());
			break;
		}
		
		if (intent != null)
			getContext().startActivity(intent);
	}
}
