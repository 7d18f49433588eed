/*
 * Adapter that shows missions as MissionItem rows and, on a tap, starts the intent the row builds
 * for itself, expecting a result under REQUEST_MISSION_DETAIL. The type given at construction is
 * passed unchanged to every new row.
 */
package com.jalvavex.JalvaVex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.activity.BaseLocationActivity;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.view.MissionItem;
import com.zalravio.wilda.network.RequestException;

import java.util.List;

public class MissionsAdapter extends
		ListToActivityConnector<Mission> {
	private int mType;

	public MissionsAdapter(Context context, int textViewResourceId,
			List<Mission> objects, BaseActivity activity, int type) {
		
		super(context, textViewResourceId, objects, activity);
		mType = type;
	}
	

	/**
	 * Uses the adapter's own activity rather than the parameter; it must be a BaseLocationActivity
	 * or the cast throws.
	 */
	@Override
	protected View createNewItem(BaseActivity activity, Mission entity)
			throws RequestException {
		return new MissionItem((BaseLocationActivity) mActivity, entity, mType);
	}

	@Override
	public void onClick(View v) {
		
		MissionItem item = (MissionItem) v;
		Intent i = item.createIntentForActivity(v);
		// When the row returns no intent, no activity is started.
		if (i != null) {
			// inside a tab the result reaches the tab host, which hands it to the current tab
			(mActivity.getParent() != null ? mActivity.getParent() : mActivity).startActivityForResult(i, BaseActivity.REQUEST_MISSION_DETAIL);
		}
		super.onClick(v);
	}
}
