/*
 * Base for loaders that fetch a Mission array. Subclasses supply doInBackground; this class caches
 * the result and passes success or failure on to an optional listener.
 */
package com.jalvavex.JalvaVex.mission;

import android.app.Activity;
import android.widget.TextView;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.zalravio.wilda.network.RequestException;

/**
 * MissionsService is a BackgroundController which lists the mission objects.
 * It must be extended.
 *
 */
public abstract class AbstractMissionsService extends BackgroundController<Hero, Mission[]> {
	
	private static final String TAG = "LHAbstractMissionsService";
	private IMissionsListener mListener;
	private Mission[] maMissions;
	
	public AbstractMissionsService(Activity context, JalvaVex jalvaVexApp, int messageRes, IMissionsListener listener) {
		this(context, jalvaVexApp, messageRes);
		mListener = listener;
	}
	
	public AbstractMissionsService(Activity context, JalvaVex jalvaVexApp, int messageRes) {
		super(context, jalvaVexApp);
		// The progress view is updated only if the activity has it and messageRes is positive, so
		// passing 0 (as DummyMissionService does) skips it.
		TextView txtProgress = (TextView) context.findViewById(R.id.txtProgressMessage);
		if (txtProgress != null && messageRes > 0)
			txtProgress.setText(messageRes);
	}

	public void setMissionsListener(IMissionsListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onBackgroundJobComplete(Mission[] result) {
		// Cached before the listener is called, so getMissions inside missionsUpdated already
		// returns the new array.
		maMissions = result;
		if (mListener != null) mListener.missionsUpdated(result);
	}
	
	/**
	 * Null until the first completion.
	 */
	public Mission[] getMissions() {
		return maMissions;
	}

	@Override
	public void onFailure(RequestException e) {
		// The base class handles the failure first, then the listener is told.
		super.onFailure(e);
		if (mListener != null) mListener.downloadFailure();
	}
	
}
