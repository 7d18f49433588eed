/*
 * Screen whose layout is R.layout.messages, tracked as "Messages", with no entity object behind
 * it.
 */
package com.jalvavex.JalvaVex.activity;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;

public class Messages extends BaseActivity {

	@Override
	public BaseEntity getEntityObject() {
		return null;
	}

	@Override
	public int getContentView() {
		return R.layout.messages;
	}

	@Override
	public String getTrackingName() {
		return "Messages";
	}

}
